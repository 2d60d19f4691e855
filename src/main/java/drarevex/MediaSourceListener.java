/*
 * Receives ExoPlayer media source events and hands each one, with its arguments in the same order,
 * to a native method backed by the managed peer. No event is filtered, merged or queued on the
 * Java side, so the peer sees every call as the library makes it, on the library's calling thread.
 * Each event carries a window index and a period id, most also carry load data, and the load
 * callbacks add LoadEventInfo. refList keeps Java objects the peer references reachable.
 */
package drarevex;

public class MediaSourceListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.google.android.exoplayer2.source.MediaSourceEventListener
{

	public MediaSourceListener ()
	{
		super ();
		// Only the exact type creates its managed peer; subclasses activate their own.
		if (getClass () == MediaSourceListener.class) {
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.Video.ExoPlayer.MediaSourceListener, Monosyne", "", this, new java.lang.Object[] {  });
		}
	}


	@Override
	public void onDownstreamFormatChanged (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData)
	{
		// This event has no LoadEventInfo, so the peer gets only the window index, period id and
		// load data.
		n_onDownstreamFormatChanged (windowIndex, mediaPeriodId, mediaLoadData);
	}

	private native void n_onDownstreamFormatChanged (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData);


	@Override
	public void onLoadCanceled (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo loadEventInfo, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData)
	{
		// The library reports onLoadStarted for a load before the completed, canceled or error
		// event for that load; the peer sees that order, not the order of the methods in this
		// class.
		n_onLoadCanceled (windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
	}

	private native void n_onLoadCanceled (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo loadEventInfo, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData);


	@Override
	public void onLoadCompleted (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo loadEventInfo, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData)
	{
		// The same LoadEventInfo and MediaLoadData objects are passed through; the Java side makes
		// no copy before the call.
		n_onLoadCompleted (windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
	}

	private native void n_onLoadCompleted (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo loadEventInfo, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData);


	@Override
	public void onLoadError (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo loadEventInfo, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData, java.io.IOException error, boolean wasCanceled)
	{
		// The IOException is passed as an argument, not thrown, and wasCanceled goes over as a
		// plain boolean; the wrapper adds no handling of its own.
		n_onLoadError (windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled);
	}

	private native void n_onLoadError (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo loadEventInfo, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData, java.io.IOException error, boolean wasCanceled);


	@Override
	public void onLoadStarted (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo loadEventInfo, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData)
	{
		// No null check: a null period id reaches the peer unchanged.
		n_onLoadStarted (windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
	}

	private native void n_onLoadStarted (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo loadEventInfo, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData);


	@Override
	public void onMediaPeriodCreated (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId)
	{
		// Period lifecycle events carry only the window index and period id; created, reading
		// started and released arrive as separate calls.
		n_onMediaPeriodCreated (windowIndex, mediaPeriodId);
	}

	private native void n_onMediaPeriodCreated (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId);


	@Override
	public void onMediaPeriodReleased (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId)
	{
		n_onMediaPeriodReleased (windowIndex, mediaPeriodId);
	}

	private native void n_onMediaPeriodReleased (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId);


	@Override
	public void onReadingStarted (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId)
	{
		n_onReadingStarted (windowIndex, mediaPeriodId);
	}

	private native void n_onReadingStarted (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId);


	@Override
	public void onUpstreamDiscarded (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData)
	{
		// Upstream discards use the same three-argument shape as format changes; the peer tells
		// them apart only by which native method is called.
		n_onUpstreamDiscarded (windowIndex, mediaPeriodId, mediaLoadData);
	}

	private native void n_onUpstreamDiscarded (int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData mediaLoadData);

	// Keeps Java objects referenced by the managed peer alive.
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list is created on first use, so a listener the peer never asks to pin holds no list
		// at all.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing keeps the list for reuse; before any add it does nothing.
		if (refList != null)
			refList.clear ();
	}
}
