/*
 * Implements the eKYC license-configuration listener by relaying its success and failure callbacks
 * to a managed .NET implementation. Loading the class registers both native methods. Each
 * constructed instance activates its managed peer before it can be handed to the library.
 */
package mono.com.welrotec.ekyc;

public class EKycLicenseConfigurationListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.welrotec.ekyc.EKycLicenseConfigurationListener
{
/** @hide */
	public static final String __md_methods;
	// Binds the native methods below to their managed handlers.
	static {
		// Unlike the push-service table, each entry here ends with a fourth field naming the
		// managed invoker type and the assembly that supply the handler.
		__md_methods = 
			"n_onLicenseConfigurationFailure:(Ljava/lang/Exception;)V:GetOnLicenseConfigurationFailure_Ljava_lang_Exception_Handler:Com.Welrotec.Ekyc.IEKycLicenseConfigurationListenerInvoker, DAIS.mQES.Libs.Android.FaceNT\n" +
			"n_onLicenseConfigurationSuccess:()V:GetOnLicenseConfigurationSuccessHandler:Com.Welrotec.Ekyc.IEKycLicenseConfigurationListenerInvoker, DAIS.mQES.Libs.Android.FaceNT\n" +
			"";
		mono.android.Runtime.register ("Com.Welrotec.Ekyc.IEKycLicenseConfigurationListenerImplementor, DAIS.mQES.Libs.Android.FaceNT", EKycLicenseConfigurationListenerImplementor.class, __md_methods);
	}


	public EKycLicenseConfigurationListenerImplementor ()
	{
		super ();
		if (getClass () == EKycLicenseConfigurationListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Welrotec.Ekyc.IEKycLicenseConfigurationListenerImplementor, DAIS.mQES.Libs.Android.FaceNT", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onLicenseConfigurationFailure (java.lang.Exception p0)
	{
		// The exception reaches the managed handler unchanged, and this method neither logs nor
		// rethrows it.
		n_onLicenseConfigurationFailure (p0);
	}

	private native void n_onLicenseConfigurationFailure (java.lang.Exception p0);


	@Override
	public void onLicenseConfigurationSuccess ()
	{
		n_onLicenseConfigurationSuccess ();
	}

	private native void n_onLicenseConfigurationSuccess ();

	/**
	 * This is the same lazy reference list as the other peers: it stays null until the runtime
	 * first adds a reference.
	 */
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
