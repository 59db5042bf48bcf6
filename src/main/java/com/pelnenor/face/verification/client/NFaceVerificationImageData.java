package com.pelnenor.face.verification.client;

/**
 * One camera frame as handed to the native library: raw pixels in the camera's preview format
 * (subtype), its size, the device orientation and the flip types for processing and display.
 */
final class NFaceVerificationImageData {
	byte[] pixels;
	int orientation;
	int viewTransform;
	int transform;
	int height;
	int width;
	int subtype;
}
