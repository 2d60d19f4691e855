/*
 * Stand-in for ExoPlayer 2.11's MediaSourceEventListener, which no registry here serves as a jar:
 * told of a media source's periods and loads, with what each load fetched.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSourceEventListener {
	/**
	 * Empty in this stub, unlike ExoPlayer, where LoadEventInfo holds the load's DataSpec, URI,
	 * response headers, timings and bytes loaded, and MediaLoadData holds data type, track type
	 * and format.
	 */
	final class LoadEventInfo {
	}

	final class MediaLoadData {
	}

	void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

	void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

	void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
			MediaLoadData mediaLoadData);

	void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
			MediaLoadData mediaLoadData);

	void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
			MediaLoadData mediaLoadData);

	void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
			MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);

	void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

	void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
			MediaLoadData mediaLoadData);

	void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
			MediaLoadData mediaLoadData);
}
