/*
 * Stand-in for Play Core's InstallState, which no registry here serves as a jar: one step of an
 * in-app update's install.
 */
package com.google.android.play.core.install;

public abstract class InstallState {
}
