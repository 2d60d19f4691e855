package drarevex;

/**
 * Supplies ExoPlayer with DataSource instances. createDataSource may be called once per load, so
 * each call must yield a source that no other loader holds open.
 */
public class ExoPlayerAssetDataSourceFactory
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.google.android.exoplayer2.upstream.DataSource.Factory
{

	public ExoPlayerAssetDataSourceFactory ()
	{
		super ();
		// Only the exact type creates its managed peer; subclasses activate their own.
		if (getClass () == ExoPlayerAssetDataSourceFactory.class) {
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.Video.ExoPlayer.ExoPlayerAssetDataSourceFactory, Monosyne", "", this, new java.lang.Object[] {  });
		}
	}


	@Override
	public com.google.android.exoplayer2.upstream.DataSource createDataSource ()
	{
		return n_createDataSource ();
	}

	private native com.google.android.exoplayer2.upstream.DataSource n_createDataSource ();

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
