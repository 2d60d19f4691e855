/*
 * Player event listener that forwards a chosen set of ExoPlayer callbacks, each to a native method
 * backed by the managed peer, with arguments unchanged. Only the overridden callbacks reach the
 * peer; the Java side keeps no player state, and refList pins Java objects the peer references.
 */
package drarevex;

public class PlayerEventListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.google.android.exoplayer2.Player.EventListener
{

	public PlayerEventListener ()
	{
		super ();
		// Only the exact type creates its managed peer; subclasses activate their own.
		if (getClass () == PlayerEventListener.class) {
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.Video.ExoPlayer.PlayerEventListener, Monosyne", "", this, new java.lang.Object[] {  });
		}
	}

	@Override
	public void onPlaybackParametersChanged (com.google.android.exoplayer2.PlaybackParameters playbackParameters)
	{
		n_onPlaybackParametersChanged (playbackParameters);
	}

	private native void n_onPlaybackParametersChanged (com.google.android.exoplayer2.PlaybackParameters playbackParameters);


	@Override
	public void onIsPlayingChanged (boolean isPlaying)
	{
		n_onIsPlayingChanged (isPlaying);
	}

	private native void n_onIsPlayingChanged (boolean isPlaying);


	@Override
	public void onLoadingChanged (boolean isLoading)
	{
		n_onLoadingChanged (isLoading);
	}

	private native void n_onLoadingChanged (boolean isLoading);


	/**
	 * Integer codes such as this suppression reason are the library's own constants and are
	 * forwarded raw, with no mapping or range check.
	 */
	@Override
	public void onPlaybackSuppressionReasonChanged (int playbackSuppressionReason)
	{
		n_onPlaybackSuppressionReasonChanged (playbackSuppressionReason);
	}

	private native void n_onPlaybackSuppressionReasonChanged (int playbackSuppressionReason);


	@Override
	public void onPlayerError (com.google.android.exoplayer2.ExoPlaybackException error)
	{
		// The playback exception arrives as an argument and is handed on, not thrown.
		n_onPlayerError (error);
	}

	private native void n_onPlayerError (com.google.android.exoplayer2.ExoPlaybackException error);


	@Override
	public void onPlayerStateChanged (boolean playWhenReady, int playbackState)
	{
		// playWhenReady and playbackState arrive together in one call, so the peer sees both
		// values of a single change at once.
		n_onPlayerStateChanged (playWhenReady, playbackState);
	}

	private native void n_onPlayerStateChanged (boolean playWhenReady, int playbackState);


	@Override
	public void onPositionDiscontinuity (int reason)
	{
		n_onPositionDiscontinuity (reason);
	}

	private native void n_onPositionDiscontinuity (int reason);


	@Override
	public void onRepeatModeChanged (int repeatMode)
	{
		n_onRepeatModeChanged (repeatMode);
	}

	private native void n_onRepeatModeChanged (int repeatMode);


	@Override
	public void onSeekProcessed ()
	{
		// No argument is carried, so the peer learns only that a seek was processed.
		n_onSeekProcessed ();
	}

	private native void n_onSeekProcessed ();


	@Override
	public void onShuffleModeEnabledChanged (boolean shuffleModeEnabled)
	{
		n_onShuffleModeEnabledChanged (shuffleModeEnabled);
	}

	private native void n_onShuffleModeEnabledChanged (boolean shuffleModeEnabled);


	@Override
	public void onTimelineChanged (com.google.android.exoplayer2.Timeline timeline, int reason)
	{
		// The reason int says why the timeline changed; the Timeline object itself is passed on as
		// given.
		n_onTimelineChanged (timeline, reason);
	}

	private native void n_onTimelineChanged (com.google.android.exoplayer2.Timeline timeline, int reason);


	@Override
	public void onTracksChanged (com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections)
	{
		// Both arrays are passed as given and reach the peer in one call.
		n_onTracksChanged (trackGroups, trackSelections);
	}

	private native void n_onTracksChanged (com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections);

	// Keeps Java objects referenced by the managed peer alive.
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Repeated adds of one object keep duplicates, since ArrayList does not check for them.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
