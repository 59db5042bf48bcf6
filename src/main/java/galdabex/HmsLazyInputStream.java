/*
 * Supplies the AGConnect configuration input stream from a managed .NET peer. The constructor
 * activates that peer with the given Context, and get returns whatever stream the native handler
 * produces.
 */
package galdabex;

public class HmsLazyInputStream
	extends com.huawei.agconnect.config.LazyInputStream
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	// Binds the native methods below to their managed handlers.
	static {
		__md_methods = 
			"n_get:(Landroid/content/Context;)Ljava/io/InputStream;:GetGet_Landroid_content_Context_Handler\n" +
			"";
		mono.android.Runtime.register ("DAIS.mQES.App.Droid.Services.Hms.HmsLazyInputStream, DAIS.mQES.App.Android", HmsLazyInputStream.class, __md_methods);
	}


	public HmsLazyInputStream (android.content.Context p0)
	{
		super (p0);
		// The managed constructor is matched by the Context type signature, and p0 is passed as
		// its single argument.
		if (getClass () == HmsLazyInputStream.class)
			mono.android.TypeManager.Activate ("DAIS.mQES.App.Droid.Services.Hms.HmsLazyInputStream, DAIS.mQES.App.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}


	@Override
	public java.io.InputStream get (android.content.Context p0)
	{
		// Returns the native handler's stream as is.
		return n_get (p0);
	}

	private native java.io.InputStream n_get (android.content.Context p0);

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
