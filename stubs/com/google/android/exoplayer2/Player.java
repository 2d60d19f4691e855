/*
 * Stand-in for ExoPlayer 2.11's Player, which no registry here serves as a jar: its EventListener,
 * told of the player's state, timeline, tracks and errors.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
	interface EventListener {
		void onTimelineChanged(Timeline timeline, int reason);

		void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

		void onLoadingChanged(boolean isLoading);

		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason);

		void onIsPlayingChanged(boolean isPlaying);

		void onRepeatModeChanged(int repeatMode);

		void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

		void onPlayerError(ExoPlaybackException error);

		void onPositionDiscontinuity(int reason);

		void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

		void onSeekProcessed();
	}
}
