/*
 * Abstract activity base whose lifecycle, result, permission, memory and key callbacks each go
 * directly to a native method bound to a managed peer. None of these overrides calls the
 * superclass version, so the managed side must call the base implementations, since Android throws
 * if onCreate and similar lifecycle methods skip the superclass call.
 */
package torlarex;

public abstract class MainActivity
	extends crc64b02072ca67704022.AndroidActivity
	implements
		mono.android.IGCUserPeer
{
	public MainActivity ()
	{
		super ();
		if (getClass () == MainActivity.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.MainActivity, BB.XA", "", this, new java.lang.Object[] {  });
	}
	
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		n_onCreate (savedInstanceState);
	}
	
	private native void n_onCreate (android.os.Bundle savedInstanceState);
	
	public void onStart ()
	{
		n_onStart ();
	}
	
	private native void n_onStart ();
	
	public void onResume ()
	{
		n_onResume ();
	}
	
	private native void n_onResume ();
	
	public void onPause ()
	{
		n_onPause ();
	}
	
	private native void n_onPause ();
	
	public void onStop ()
	{
		n_onStop ();
	}
	
	private native void n_onStop ();
	
	public void onDestroy ()
	{
		n_onDestroy ();
	}
	
	private native void n_onDestroy ();
	
	/**
	 * outState is the bundle Android later passes back to onCreate when the activity is recreated.
	 */
	public void onSaveInstanceState (android.os.Bundle outState)
	{
		n_onSaveInstanceState (outState);
	}
	
	private native void n_onSaveInstanceState (android.os.Bundle outState);
	
	public void onNewIntent (android.content.Intent intent)
	{
		n_onNewIntent (intent);
	}
	
	private native void n_onNewIntent (android.content.Intent intent);
	
	/**
	 * requestCode is the value given when the result-returning activity was started; data may be
	 * null.
	 */
	public void onActivityResult (int requestCode, int resultCode, android.content.Intent data)
	{
		n_onActivityResult (requestCode, resultCode, data);
	}
	
	private native void n_onActivityResult (int requestCode, int resultCode, android.content.Intent data);
	
	/**
	 * permissions and grantResults are parallel arrays, matched index by index; Android may
	 * deliver both empty when the request is interrupted.
	 */
	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}
	
	private native void n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);
	
	public void onTrimMemory (int level)
	{
		n_onTrimMemory (level);
	}
	
	private native void n_onTrimMemory (int level);
	
	/**
	 * The boolean from managed code decides whether the key event is consumed (true) or passed on
	 * (false).
	 */
	public boolean onKeyDown (int keyCode, android.view.KeyEvent event)
	{
		return n_onKeyDown (keyCode, event);
	}
	
	private native boolean n_onKeyDown (int keyCode, android.view.KeyEvent event);
	
	public boolean onKeyUp (int keyCode, android.view.KeyEvent event)
	{
		return n_onKeyUp (keyCode, event);
	}
	
	private native boolean n_onKeyUp (int keyCode, android.view.KeyEvent event);
	
	/**
	 * Lazily created; holds objects the managed side needs kept reachable.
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
		if (refList != null)
			refList.clear ();
	}
}
