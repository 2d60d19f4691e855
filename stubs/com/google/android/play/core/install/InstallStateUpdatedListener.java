/*
 * Stand-in for Play Core's InstallStateUpdatedListener, which no registry here serves as a jar:
 * told of each step of an in-app update's install.
 */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
	void onStateUpdate(InstallState state);
}
