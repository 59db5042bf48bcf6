/*
 * Relays each face-capture listener event to a managed .NET implementation via JNI. Loading the
 * class registers all seven native methods with their handler getters and invoker type, and
 * construction then activates a parameterless managed peer. Capture results, detection changes,
 * liveness progress and cancellation each come in through one override that forwards its arguments
 * unchanged. No codes or scores are interpreted in Java. The refList pair lets the runtime keep
 * Java objects alive for this instance.
 */
package mono.com.welrotec.ekyc.face_capture;

public class FaceCaptureListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.welrotec.ekyc.face_capture.FaceCaptureListener
{
/** @hide */
	public static final String __md_methods;
	// Binds the native methods below to their managed handlers.
	static {
		__md_methods = 
			"n_captureFailed:(I)V:GetCaptureFailed_IHandler:Com.Welrotec.Ekyc.Face_capture.IFaceCaptureListenerInvoker, DAIS.mQES.Libs.Android.FaceNT\n" +
			"n_captureSuccess:([BLcom/welrotec/ekyc/face_capture/FaceCaptureMetaData;)V:GetCaptureSuccess_arrayBLcom_welrotec_ekyc_face_capture_FaceCaptureMetaData_Handler:Com.Welrotec.Ekyc.Face_capture.IFaceCaptureListenerInvoker, DAIS.mQES.Libs.Android.FaceNT\n" +
			"n_onFaceCaptureInfo:(Lcom/welrotec/ekyc/face_capture/FaceCaptureInfo;)V:GetOnFaceCaptureInfo_Lcom_welrotec_ekyc_face_capture_FaceCaptureInfo_Handler:Com.Welrotec.Ekyc.Face_capture.IFaceCaptureListenerInvoker, DAIS.mQES.Libs.Android.FaceNT\n" +
			"n_onFaceDetectedChanged:(Ljava/lang/Boolean;)V:GetOnFaceDetectedChanged_Ljava_lang_Boolean_Handler:Com.Welrotec.Ekyc.Face_capture.IFaceCaptureListenerInvoker, DAIS.mQES.Libs.Android.FaceNT\n" +
			"n_onFaceVerificationCanceled:()V:GetOnFaceVerificationCanceledHandler:Com.Welrotec.Ekyc.Face_capture.IFaceCaptureListenerInvoker, DAIS.mQES.Libs.Android.FaceNT\n" +
			"n_onLivenessActionChanged:(Lcom/welrotec/ekyc/face_capture/FaceLivenessAction;)V:GetOnLivenessActionChanged_Lcom_welrotec_ekyc_face_capture_FaceLivenessAction_Handler:Com.Welrotec.Ekyc.Face_capture.IFaceCaptureListenerInvoker, DAIS.mQES.Libs.Android.FaceNT\n" +
			"n_onLivenessScoreChanged:(I)V:GetOnLivenessScoreChanged_IHandler:Com.Welrotec.Ekyc.Face_capture.IFaceCaptureListenerInvoker, DAIS.mQES.Libs.Android.FaceNT\n" +
			"";
		mono.android.Runtime.register ("Com.Welrotec.Ekyc.Face_capture.IFaceCaptureListenerImplementor, DAIS.mQES.Libs.Android.FaceNT", FaceCaptureListenerImplementor.class, __md_methods);
	}


	public FaceCaptureListenerImplementor ()
	{
		super ();
		// The exact-class check keeps a subclass from activating this default peer in place of its
		// own.
		if (getClass () == FaceCaptureListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Welrotec.Ekyc.Face_capture.IFaceCaptureListenerImplementor, DAIS.mQES.Libs.Android.FaceNT", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void captureFailed (int p0)
	{
		n_captureFailed (p0);
	}

	private native void n_captureFailed (int p0);


	@Override
	public void captureSuccess (byte[] p0, com.welrotec.ekyc.face_capture.FaceCaptureMetaData p1)
	{
		// The byte array and the metadata reach the managed handler in a single call, so the
		// handler always sees them together.
		n_captureSuccess (p0, p1);
	}

	private native void n_captureSuccess (byte[] p0, com.welrotec.ekyc.face_capture.FaceCaptureMetaData p1);


	@Override
	public void onFaceCaptureInfo (com.welrotec.ekyc.face_capture.FaceCaptureInfo p0)
	{
		n_onFaceCaptureInfo (p0);
	}

	private native void n_onFaceCaptureInfo (com.welrotec.ekyc.face_capture.FaceCaptureInfo p0);


	@Override
	public void onFaceDetectedChanged (java.lang.Boolean p0)
	{
		// The flag is a boxed Boolean, so null can reach the managed handler as well as true or
		// false.
		n_onFaceDetectedChanged (p0);
	}

	private native void n_onFaceDetectedChanged (java.lang.Boolean p0);


	@Override
	public void onFaceVerificationCanceled ()
	{
		n_onFaceVerificationCanceled ();
	}

	private native void n_onFaceVerificationCanceled ();


	@Override
	public void onLivenessActionChanged (com.welrotec.ekyc.face_capture.FaceLivenessAction p0)
	{
		n_onLivenessActionChanged (p0);
	}

	private native void n_onLivenessActionChanged (com.welrotec.ekyc.face_capture.FaceLivenessAction p0);


	@Override
	public void onLivenessScoreChanged (int p0)
	{
		// The score is forwarded as a raw int, and no range check is applied here.
		n_onLivenessScoreChanged (p0);
	}

	private native void n_onLivenessScoreChanged (int p0);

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
		// Clearing keeps the list object, so later additions reuse it instead of allocating a new
		// one.
		if (refList != null)
			refList.clear ();
	}
}
