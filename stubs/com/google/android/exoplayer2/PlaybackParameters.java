/*
 * Stand-in for ExoPlayer 2.11's PlaybackParameters, which no registry here serves as a jar: the
 * speed and pitch of playback.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
