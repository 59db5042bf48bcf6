/*
 * Java-side peer for a Mono/.NET implementation of EKycLicenseConfigurationListener. The static
 * block registers the managed type and its two handlers with mono.android.Runtime. Each listener
 * call then forwards to a native n_ method that the managed side implements. refList keeps Java
 * objects added by the managed peer referenced until monodroidClearReferences runs.
 */
package com.welrotec.ekyc;

public class EKycLicenseManager_EKycLicenseConfiguration
	implements
		mono.android.IGCUserPeer,
		com.welrotec.ekyc.EKycLicenseConfigurationListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line maps a native method name and JNI signature to a managed handler getter and
		// invoker type. The final newline ends the list with an empty entry.
		__md_methods = 
			"n_onLicenseConfigurationFailure:(Ljava/lang/Exception;)V:GetOnLicenseConfigurationFailure_Ljava_lang_Exception_Handler:Com.Welrotec.Ekyc.IEKycLicenseConfigurationListenerInvoker, DAIS.mQES.Libs.Android.FaceNT\n" +
			"n_onLicenseConfigurationSuccess:()V:GetOnLicenseConfigurationSuccessHandler:Com.Welrotec.Ekyc.IEKycLicenseConfigurationListenerInvoker, DAIS.mQES.Libs.Android.FaceNT\n" +
			"";
		mono.android.Runtime.register ("Com.Welrotec.Ekyc.EKycLicenseManager+EKycLicenseConfiguration, DAIS.mQES.Libs.Android.FaceNT", EKycLicenseManager_EKycLicenseConfiguration.class, __md_methods);
	}


	public EKycLicenseManager_EKycLicenseConfiguration ()
	{
		super ();
		// Activation runs only when the object is exactly this class, so subclass instances skip
		// this call.
		if (getClass () == EKycLicenseManager_EKycLicenseConfiguration.class)
			mono.android.TypeManager.Activate ("Com.Welrotec.Ekyc.EKycLicenseManager+EKycLicenseConfiguration, DAIS.mQES.Libs.Android.FaceNT", "", this, new java.lang.Object[] {  });
	}


	public void onLicenseConfigurationFailure (java.lang.Exception p0)
	{
		n_onLicenseConfigurationFailure (p0);
	}

	private native void n_onLicenseConfigurationFailure (java.lang.Exception p0);


	public void onLicenseConfigurationSuccess ()
	{
		n_onLicenseConfigurationSuccess ();
	}

	private native void n_onLicenseConfigurationSuccess ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily on the first add. Clearing it empties the contents but keeps
		// the list object.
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
