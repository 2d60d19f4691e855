/*
 * Registers a messaging service subclass with an empty method list, so it binds no native
 * callbacks of its own and takes its message handling from its base class. The no-argument
 * constructor activates the managed .NET peer when the platform creates the service.
 */
package torlarex;

public class GooglePlayFirebaseMessagingService
	extends elretro.CompositeFirebaseMessagingService
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// An empty string means no native methods are bound for this class.
		__md_methods = 
			"";
		mono.android.Runtime.register ("BB.Platforms.Android.GooglePlay.Notifications.GooglePlayFirebaseMessagingService, BB.App.GooglePlay", GooglePlayFirebaseMessagingService.class, __md_methods);
	}


	public GooglePlayFirebaseMessagingService ()
	{
		super ();
		if (getClass () == GooglePlayFirebaseMessagingService.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.GooglePlay.Notifications.GooglePlayFirebaseMessagingService, BB.App.GooglePlay", "", this, new java.lang.Object[] {  });
		}
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
