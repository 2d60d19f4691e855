/*
 * Stand-in for the .NET for Android runtime's Java side (mono.android), which no registry serves
 * and which is not rebuilt here. Every callable wrapper is a peer of a managed object: the
 * runtime's garbage collector bridge has it hold, and later drop, the Java objects that the managed
 * object refers to.
 */
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
