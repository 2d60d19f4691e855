/*
 * Stand-in for AndroidX Work's Configuration, which no registry here serves as a jar:
 * WorkManager's settings, and the Provider (the application) that supplies them.
 */
package androidx.work;

/**
 * No Builder or settings, unlike WorkManager's Configuration.
 */
public final class Configuration {
	public interface Provider {
		Configuration getWorkManagerConfiguration();
	}
}
