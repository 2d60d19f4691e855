/*
 * Stand-in for ExoPlayer 2.11's TransferListener, which no registry here serves as a jar: told of
 * a data source's transfers.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
