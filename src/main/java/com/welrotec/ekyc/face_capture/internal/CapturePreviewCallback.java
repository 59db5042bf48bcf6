package com.welrotec.ekyc.face_capture.internal;

/**
 * Interface for getting face capture status and preview images.
 */
public interface CapturePreviewCallback {

	/**
	 * Method called on capture preview event.
	 * @param previewData	Data class with face capture status data, liveness status and other data.
	 */
	void onCapturePreview(CapturePreviewData previewData);
}
