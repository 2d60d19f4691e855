/*
 * WorkManager worker whose doWork is answered entirely by a managed .NET peer: the constructor
 * forwards the Context and WorkerParameters to the managed constructor, and doWork returns
 * whatever Result the native n_doWork produces. The `1 in the managed type name marks a generic
 * type.
 */
package elretro;

public class ReminderServiceBase_1
	extends androidx.work.Worker
	implements
		mono.android.IGCUserPeer
{
	/**
	 * The signature string lists the managed parameter types in order, separated by a colon,
	 * matching the two objects in the argument array.
	 */
	public ReminderServiceBase_1 (android.content.Context context, androidx.work.WorkerParameters parameters)
	{
		super (context, parameters);
		// Subclasses activate their own managed peer
		if (getClass () == ReminderServiceBase_1.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Notifications.ReminderServiceBase`1, BB.XA", "Android.Content.Context, Mono.Android:AndroidX.Work.WorkerParameters, Xamarin.AndroidX.Work.Runtime", this, new java.lang.Object[] { context, parameters });
	}


	@Override
	public androidx.work.ListenableWorker.Result doWork ()
	{
		return n_doWork ();
	}

	private native androidx.work.ListenableWorker.Result n_doWork ();

	// Java objects kept alive on behalf of the managed peer
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
