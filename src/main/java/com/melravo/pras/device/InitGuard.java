/*
 * Always throws IllegalStateException naming the class and asking for init() first.
 */
package com.melravo.pras.device;

public abstract class InitGuard {
    public static synchronized void checkInitialized() {
        throw new IllegalStateException(InitGuard.class.getSimpleName() + " is not initialized, call init() method first.");
    }
}
