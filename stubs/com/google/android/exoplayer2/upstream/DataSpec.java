/*
 * Stand-in for ExoPlayer 2.11's DataSpec, which no registry here serves as a jar: the region of
 * data that a data source opens.
 */
package com.google.android.exoplayer2.upstream;

public final class DataSpec {
}
