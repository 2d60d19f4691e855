/*
 * Stand-in for ExoPlayer 2.11's ExoPlaybackException, which no registry here serves as a jar: the
 * error that stops playback.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
