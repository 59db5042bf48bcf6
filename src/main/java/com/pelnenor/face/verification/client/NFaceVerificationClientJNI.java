/*
 * Loads the native "fid" library once when the class is first used, and declares native methods
 * that pass the Android context and asset manager to native code and read the context back.
 */
package com.pelnenor.face.verification.client;

import android.content.Context;
import android.content.res.AssetManager;

final class NFaceVerificationClientJNI {
	public static final String DLL_NAME = "fid";

	static {
		try {
			System.loadLibrary(DLL_NAME);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The private constructor keeps this holder of static native methods from being instantiated.
	 */
	private NFaceVerificationClientJNI() {
	}

	static native Context getContext();

	static native void setContext(Context context, AssetManager assetManager);

}
