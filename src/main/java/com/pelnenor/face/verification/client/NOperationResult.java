/*
 * Wraps a finished capture result from the native library. The constructor copies the template,
 * token image and template hash out of the handle straight away, then releases the handle in a
 * finally block so it is freed even when a read fails. The getters only return those cached copies
 * and never touch native memory again.
 */
package com.pelnenor.face.verification.client;

import android.graphics.Bitmap;

import com.pelnenor.face.verification.client.internal.HNObject;
import com.pelnenor.face.verification.client.internal.NResult;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Contains result of capture operation: captured template, its hash and token image.
 */
public class NOperationResult extends NCapturePreview {

	private byte[] template;
	private Bitmap tokenImage;
	private byte[] hash;

	static {
		Native.register(NOperationResult.class, NFaceVerificationClient.NATIVE_LIBRARY);
	}

	protected NOperationResult(HNObject handle) {
		super(handle);
		try {
			template = getTemplateInternal(handle);
			tokenImage = getTokenImageInternal(handle);
			hash = getTemplateHashInternal(handle);
		} finally {
			NResult.unrefHandle(handle);
		}
	}

	/**
	 * Captured template.
	 */
	public final byte[] getTemplate() {
		// Returns the stored array itself, not a copy, so changes made by the caller show in later
		// calls.
		return template;
	}

	private final byte[] getTemplateInternal(HNObject handle) {
		PointerByReference rTemplate = new PointerByReference();
		IntByReference rTemplateSize = new IntByReference();

		// The size comes back alongside the pointer and sets how many bytes are copied out into
		// the Java array.
		NResult.check(NFaceVerificationClientResultGetTemplate(handle, rTemplate, rTemplateSize));
		return NResult.pointerByRefToByteArray(rTemplate, rTemplateSize.getValue());
	}

	/**
	 * Captured template hash
	 */
	public final byte[] getTemplateHash() {
		return hash;
	}

	private final byte[] getTemplateHashInternal(HNObject handle) {
		PointerByReference rHash = new PointerByReference();
		IntByReference rHashSize = new IntByReference();

		NResult.check(NFaceVerificationClientResultGetTemplateHash(handle, rHash, rHashSize));
		return NResult.pointerByRefToByteArray(rHash, rHashSize.getValue());
	}

	/**
	 * Token face image or null.
	 */
	public final Bitmap getTokenImage() {
		return tokenImage;
	}

	private final Bitmap getTokenImageInternal(HNObject handle) {
		IntByReference rHeight = new IntByReference();
		IntByReference rWidth = new IntByReference();

		// This first pass, with a null buffer, only reports the image size; a zero width or height
		// means there is no token image, and null is returned.
		NResult.check(NFaceVerificationClientResultCopyTokenImageToData(handle, rHeight, rWidth, null));
		int height = rHeight.getValue();
		int width = rWidth.getValue();
		if ((height != 0) && (width != 0)) {
			// ARGB_8888 takes one int per pixel, so 640 x 480 gives 307200 ints. The second call
			// fills this buffer, and createBitmap then reads it as packed ARGB colours.
			int[] buffer = new int[width * height];
			NResult.check(NFaceVerificationClientResultCopyTokenImageToData(handle, rHeight, rWidth, IntBuffer.wrap(buffer)));
			return Bitmap.createBitmap(buffer, width, height, Bitmap.Config.ARGB_8888);
		}
		return null;
	}

	private static native int NFaceVerificationClientResultGetTemplate(HNObject operationResult, PointerByReference rbyteTemplate,
	 		IntByReference rtemplateSize);

	private static native int NFaceVerificationClientResultGetTemplateHash(HNObject operationResult, PointerByReference rbyteTemplateHash,
			IntByReference rtemplateHashSize);

	private static native int NFaceVerificationClientResultCopyTokenImageToData(HNObject operationResult, IntByReference rHeight, IntByReference rWidth, Buffer pixels);

	private static native int NFaceVerificationClientUnrefHandle(HNObject handle);

}
