/*
 * Stand-in for ExoPlayer 2.11's TrackGroupArray, which no registry here serves as a jar: the
 * groups of tracks that a source offers.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
