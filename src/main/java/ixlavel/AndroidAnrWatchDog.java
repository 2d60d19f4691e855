/*
 * Thread subclass whose body runs in managed code: each constructor mirrors one java.lang.Thread
 * constructor, lets Thread record the group, target, name and stack size, then binds this Java
 * object to its managed peer. run forwards to the native n_run on the thread that start() creates.
 * The runtime calls monodroidAddReference and monodroidClearReferences to pin and release Java
 * objects held through this peer.
 */
package ixlavel;

public class AndroidAnrWatchDog
	extends java.lang.Thread
	implements
		mono.android.IGCUserPeer
{

	public AndroidAnrWatchDog ()
	{
		super ();
		// The exact-class check means only a direct instance activates here; a subclass instance
		// skips this call.
		if (getClass () == AndroidAnrWatchDog.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.ANRs.AndroidAnrWatchDog, BB.XA", "", this, new java.lang.Object[] {  });
		}
	}


	public AndroidAnrWatchDog (java.lang.Runnable target, java.lang.String name)
	{
		super (target, name);
		if (getClass () == AndroidAnrWatchDog.class) {
			// The signature string names one managed type per argument, colon-separated and in
			// array order: the Runnable maps to the IRunnable entry and the name to the String
			// entry, so the two must stay aligned if either changes.
			mono.android.TypeManager.Activate ("BB.Platforms.Android.ANRs.AndroidAnrWatchDog, BB.XA", "Java.Lang.IRunnable, Mono.Android:System.String, System.Private.CoreLib", this, new java.lang.Object[] { target, name });
		}
	}


	public AndroidAnrWatchDog (java.lang.Runnable target)
	{
		super (target);
		if (getClass () == AndroidAnrWatchDog.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.ANRs.AndroidAnrWatchDog, BB.XA", "Java.Lang.IRunnable, Mono.Android", this, new java.lang.Object[] { target });
		}
	}


	public AndroidAnrWatchDog (java.lang.String name)
	{
		super (name);
		if (getClass () == AndroidAnrWatchDog.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.ANRs.AndroidAnrWatchDog, BB.XA", "System.String, System.Private.CoreLib", this, new java.lang.Object[] { name });
		}
	}


	public AndroidAnrWatchDog (java.lang.ThreadGroup group, java.lang.Runnable target, java.lang.String name, long stackSize, boolean inheritThreadLocals)
	{
		super (group, target, name, stackSize, inheritThreadLocals);
		if (getClass () == AndroidAnrWatchDog.class) {
			// stackSize and inheritThreadLocals are boxed into the array as Long and Boolean; the
			// five signature entries line up one to one with the five elements.
			mono.android.TypeManager.Activate ("BB.Platforms.Android.ANRs.AndroidAnrWatchDog, BB.XA", "Java.Lang.ThreadGroup, Mono.Android:Java.Lang.IRunnable, Mono.Android:System.String, System.Private.CoreLib:System.Int64, System.Private.CoreLib:System.Boolean, System.Private.CoreLib", this, new java.lang.Object[] { group, target, name, stackSize, inheritThreadLocals });
		}
	}


	public AndroidAnrWatchDog (java.lang.ThreadGroup group, java.lang.Runnable target, java.lang.String name, long stackSize)
	{
		super (group, target, name, stackSize);
		if (getClass () == AndroidAnrWatchDog.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.ANRs.AndroidAnrWatchDog, BB.XA", "Java.Lang.ThreadGroup, Mono.Android:Java.Lang.IRunnable, Mono.Android:System.String, System.Private.CoreLib:System.Int64, System.Private.CoreLib", this, new java.lang.Object[] { group, target, name, stackSize });
		}
	}


	public AndroidAnrWatchDog (java.lang.ThreadGroup group, java.lang.Runnable target, java.lang.String name)
	{
		super (group, target, name);
		if (getClass () == AndroidAnrWatchDog.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.ANRs.AndroidAnrWatchDog, BB.XA", "Java.Lang.ThreadGroup, Mono.Android:Java.Lang.IRunnable, Mono.Android:System.String, System.Private.CoreLib", this, new java.lang.Object[] { group, target, name });
		}
	}


	public AndroidAnrWatchDog (java.lang.ThreadGroup group, java.lang.Runnable target)
	{
		super (group, target);
		if (getClass () == AndroidAnrWatchDog.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.ANRs.AndroidAnrWatchDog, BB.XA", "Java.Lang.ThreadGroup, Mono.Android:Java.Lang.IRunnable, Mono.Android", this, new java.lang.Object[] { group, target });
		}
	}


	public AndroidAnrWatchDog (java.lang.ThreadGroup group, java.lang.String name)
	{
		super (group, name);
		if (getClass () == AndroidAnrWatchDog.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.ANRs.AndroidAnrWatchDog, BB.XA", "Java.Lang.ThreadGroup, Mono.Android:System.String, System.Private.CoreLib", this, new java.lang.Object[] { group, name });
		}
	}


	public void run ()
	{
		// Because run is overridden, Thread's default call to a constructor-supplied target does
		// not happen here; only n_run decides what runs.
		n_run ();
	}

	private native void n_run ();

	/**
	 * Created on first add, so a peer that never receives references allocates no list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing keeps the list for reuse but drops the strong references that kept the added
		// objects reachable; with no list yet it does nothing.
		if (refList != null)
			refList.clear ();
	}
}
