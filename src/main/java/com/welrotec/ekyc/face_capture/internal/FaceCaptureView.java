/*
 * Camera preview view that can also take a CapturePreviewData and render the capture event it
 * wraps.
 */
package com.welrotec.ekyc.face_capture.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnenor.face.verification.client.NFaceVerificationClientView;

/**
 * View used for displaying video from the camera during face acquisition.
 */
public class FaceCaptureView extends NFaceVerificationClientView {

	public FaceCaptureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FaceCaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceCaptureView(Context context) {
		super(context);
	}

	/**
	 * Unwraps the event through the package-private getter and passes it to the base view's
	 * setEvent.
	 */
	public void setEvent(CapturePreviewData previewData) {
		setEvent(previewData.getPreviewEvent());
	}
}
