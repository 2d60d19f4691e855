/*
 * Links a background worker subclass to a managed .NET peer. It binds no native methods of its
 * own, and its constructor passes the context and worker parameters to both the base class and the
 * peer.
 */
package torlarex;

public class GooglePlayReminderService
	extends elretro.ReminderServiceBase_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("BB.Platforms.Android.GooglePlay.Notifications.GooglePlayReminderService, BB.App.GooglePlay", GooglePlayReminderService.class, __md_methods);
	}


	/**
	 * The work library's default factory creates a worker through this two-argument signature.
	 */
	public GooglePlayReminderService (android.content.Context context, androidx.work.WorkerParameters parameters)
	{
		super (context, parameters);
		if (getClass () == GooglePlayReminderService.class) {
			// The colon-separated string lists the managed parameter types in the same order as
			// the argument array.
			mono.android.TypeManager.Activate ("BB.Platforms.Android.GooglePlay.Notifications.GooglePlayReminderService, BB.App.GooglePlay", "Android.Content.Context, Mono.Android:AndroidX.Work.WorkerParameters, Xamarin.AndroidX.Work.Runtime", this, new java.lang.Object[] { context, parameters });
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
