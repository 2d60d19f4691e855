/*
 * ExoPlayer data source whose every operation is a native method on a managed peer; the Java class
 * holds no stream state of its own. The player opens a DataSpec, reads into its buffer, then
 * closes, and each step goes straight to the peer, with refList pinning Java objects the peer
 * holds.
 */
package drarevex;

public class ExoPlayerAssetDataSource
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.google.android.exoplayer2.upstream.DataSource
{

	public ExoPlayerAssetDataSource ()
	{
		super ();
		// Only the exact type creates its managed peer; subclasses activate their own.
		if (getClass () == ExoPlayerAssetDataSource.class) {
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.Video.ExoPlayer.ExoPlayerAssetDataSource, Monosyne", "", this, new java.lang.Object[] {  });
		}
	}


	@Override
	public android.net.Uri getUri ()
	{
		return n_getUri ();
	}

	private native android.net.Uri n_getUri ();


	@Override
	public void addTransferListener (com.google.android.exoplayer2.upstream.TransferListener transferListener)
	{
		n_addTransferListener (transferListener);
	}

	private native void n_addTransferListener (com.google.android.exoplayer2.upstream.TransferListener transferListener);


	@Override
	public void close ()
	{
		n_close ();
	}

	private native void n_close ();


	@Override
	public long open (com.google.android.exoplayer2.upstream.DataSpec dataSpec)
	{
		// Under the DataSource contract the result is the byte count available from the spec's
		// position, or C.LENGTH_UNSET when unknown; it is returned unchanged.
		return n_open (dataSpec);
	}

	private native long n_open (com.google.android.exoplayer2.upstream.DataSpec dataSpec);


	@Override
	public int read (byte[] buffer, int offset, int readLength)
	{
		// Returns the bytes copied into buffer from offset, at most readLength, or
		// C.RESULT_END_OF_INPUT at the end; no bounds check is made here.
		return n_read (buffer, offset, readLength);
	}

	private native int n_read (byte[] buffer, int offset, int readLength);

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
