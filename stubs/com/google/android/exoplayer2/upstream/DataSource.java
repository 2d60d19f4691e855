/*
 * Stand-in for ExoPlayer 2.11's DataSource, which no registry here serves as a jar: a source of
 * bytes that the player opens, reads and closes, and the factory that makes one for each load.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
	interface Factory {
		DataSource createDataSource();
	}

	void addTransferListener(TransferListener transferListener);

	long open(DataSpec dataSpec) throws IOException;

	int read(byte[] buffer, int offset, int readLength) throws IOException;

	Uri getUri();

	void close() throws IOException;
}
