/*
 * Completion listener for a Google Play services Task whose Java side only forwards calls to a
 * managed peer. Construction activates the peer through TypeManager, onComplete hands the finished
 * task to the native n_onComplete, and refList keeps Java objects the peer references reachable
 * until the peer clears them.
 */
package brideria;

public class GmsTaskExtensions_CompletionListener_1
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.google.android.gms.tasks.OnCompleteListener
{

	public GmsTaskExtensions_CompletionListener_1 ()
	{
		super ();
		// Only the exact type creates its managed peer; subclasses activate their own.
		if (getClass () == GmsTaskExtensions_CompletionListener_1.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.GooglePlay.Utils.GmsTaskExtensions+CompletionListener`1, BB.App.GooglePlay", "", this, new java.lang.Object[] {  });
		}
	}


	public GmsTaskExtensions_CompletionListener_1 (com.google.android.gms.tasks.Task task)
	{
		super ();
		if (getClass () == GmsTaskExtensions_CompletionListener_1.class) {
			// The second argument lists the managed constructor's parameter types; its one entry
			// names the Task type and must match the one-element argument array, so adding a
			// parameter means changing both strings and the array together.
			mono.android.TypeManager.Activate ("BB.Platforms.Android.GooglePlay.Utils.GmsTaskExtensions+CompletionListener`1, BB.App.GooglePlay", "Android.Gms.Tasks.Task, Xamarin.GooglePlayServices.Tasks", this, new java.lang.Object[] { task });
		}
	}


	@Override
	public void onComplete (com.google.android.gms.tasks.Task task)
	{
		n_onComplete (task);
	}

	private native void n_onComplete (com.google.android.gms.tasks.Task task);

	// Keeps Java objects referenced by the managed peer alive.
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
