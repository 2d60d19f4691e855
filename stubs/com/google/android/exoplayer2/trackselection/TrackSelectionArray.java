/*
 * Stand-in for ExoPlayer 2.11's TrackSelectionArray, which no registry here serves as a jar: the
 * tracks selected for each renderer.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
