/*
 * Stand-in for ExoPlayer 2.11's Timeline, which no registry here serves as a jar: the windows and
 * periods that the player plays.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
