/*
 * Stand-in for ExoPlayer 2.11's MediaSource, which no registry here serves as a jar: a source of
 * media; its MediaPeriodId names one period of it.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
	final class MediaPeriodId {
	}
}
