/*
 * Takes a one-time snapshot of a native capture-preview object: the constructor reads ICAO
 * warnings, status, liveness action and target yaw, head pose, liveness score, quality, the
 * preview image and the face bounding box through JNA direct-mapped functions, and caches them in
 * fields that the plain getters return. The handle is kept so that markForExtraction,
 * getLastExtractionStatus, finishCapturing and isExtracting can call into the native object each
 * time they are invoked. Each native call's integer result passes through NResult.check before any
 * output value is read.
 */
package com.pelnenor.face.verification.client;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.pelnenor.face.verification.client.internal.BooleanByReference;
import com.pelnenor.face.verification.client.internal.HNObject;
import com.pelnenor.face.verification.client.internal.NResult;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.EnumSet;

public class NCapturePreview
{
	private EnumSet<NIcaoWarnings> icaoWarnings;

	public EnumSet<NIcaoWarnings> getIcaoWarnings()
	{
		return icaoWarnings;
	}

	private Bitmap image;

	public final Bitmap getImage()
	{
		return image;
	}

	/**
	 * Uses a two-call pattern: the first call passes a null buffer so the native side reports only
	 * the height and width, and the second fills an int array of width*height packed ARGB pixels.
	 * For example, a 640x480 preview needs 307200 ints. If either dimension is 0, no buffer is
	 * allocated and null is returned, so getImage can be null.
	 */
	private final Bitmap getImageInternal(HNObject handle)
	{
		IntByReference pnHeight = new IntByReference();
		IntByReference pnWidth = new IntByReference();
		NResult.check(NFaceVerificationClientCapturePreviewCopyImageToData(handle, pnHeight, pnWidth, null));
		int height = pnHeight.getValue();
		int width = pnWidth.getValue();
		if (height != 0 && width != 0)
		{
			int[] data = new int[width * height];
			// The same references are passed again so the native side sees the dimensions that
			// were used to size the buffer.
			NResult.check(NFaceVerificationClientCapturePreviewCopyImageToData(handle, pnHeight, pnWidth, IntBuffer.wrap(data)));
			return Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
		}
		return null;
	}

	private Rect rectangle;

	public final Rect getBoundingRectangle()
	{
		return rectangle;
	}

	/**
	 * The native call reports origin and size, but an Android Rect takes left, top, right and
	 * bottom. For example, x=10, y=20, width=100 and height=50 give Rect(10, 20, 110, 70).
	 */
	private final Rect getRectangleInternal(HNObject handle)
	{
		IntByReference pX = new IntByReference();
		IntByReference pY = new IntByReference();
		IntByReference pHeight = new IntByReference();
		IntByReference pWidth = new IntByReference();
		// Argument order is x, y, width, height, matching the native declaration rather than the
		// height-before-width order used for the image.
		NResult.check(NFaceVerificationClientCapturePreviewGetBoundingRect(handle, pX, pY, pWidth, pHeight));
		return new Rect(pX.getValue(), pY.getValue(), pX.getValue() + pWidth.getValue(), pY.getValue() + pHeight.getValue());
	}

	private NStatus status;

	public final NStatus getStatus()
	{
		return status;
	}

	private EnumSet<NLivenessAction> livenessAction;

	public EnumSet<NLivenessAction> getLivenessAction()
	{
		return livenessAction;
	}

	private float livenessTargetYaw;

	public final float getLivenessTargetYaw()
	{
		return livenessTargetYaw;
	}

	private float yaw;

	public final float getYaw()
	{
		return yaw;
	}

	private float roll;

	public final float getRoll()
	{
		return roll;
	}

	private float pitch;

	public final float getPitch()
	{
		return pitch;
	}

	private byte livenessScore;

	public final byte getLivenessScore()
	{
		return livenessScore;
	}

	private byte quality;

	public final byte getQuality()
	{
		return quality;
	}

	/**
	 * Unlike the cached getters, this and the next three methods act on the live native object
	 * through the stored handle.
	 */
	public final void markForExtraction()
	{
		NResult.check(NFaceVerificationClientCapturePreviewMarkForExtraction(handle));
	}

	/**
	 * Re-queried on every call, so it can differ from the status captured when this preview was
	 * built.
	 */
	public final NStatus getLastExtractionStatus()
	{
		IntByReference pStatus = new IntByReference();
		NResult.check(NFaceVerificationClientCapturePreviewGetLastExtractionStatus(handle, pStatus));
		return NStatus.get(pStatus.getValue());
	}

	public final void finishCapturing()
	{
		NResult.check(NFaceVerificationClientCapturePreviewFinishCapturing(handle));
	}

	public final boolean isExtracting()
	{
		BooleanByReference pbValue = new BooleanByReference();
		NResult.check(NFaceVerificationClientCapturePreviewIsExtracting(handle, pbValue));
		return pbValue.getValue();
	}

	/**
	 * Assigned last in the constructor, so the image and rectangle helpers take the handle as a
	 * parameter instead of reading this field.
	 */
	private HNObject handle;

	/**
	 * JNA direct mapping binds every static native method in this class to the same-named function
	 * in the library when the class loads.
	 */
	static
	{
		Native.register(NCapturePreview.class, NFaceVerificationClient.NATIVE_LIBRARY);
	}

	/**
	 * Each value is read once here, and the getters never refresh it. The raw ints for warnings
	 * and liveness action are turned into enum sets, while status maps to a single enum value.
	 */
	protected NCapturePreview(HNObject handle)
	{
		IntByReference pIcaoWarnings = new IntByReference();
		IntByReference pStatus = new IntByReference();
		IntByReference pLivenessAction = new IntByReference();
		FloatByReference pLivenessTargetYaw = new FloatByReference();
		FloatByReference pYaw = new FloatByReference();
		FloatByReference pRoll = new FloatByReference();
		FloatByReference pPitch = new FloatByReference();
		ByteByReference pLivenessScore = new ByteByReference();
		ByteByReference pQuality = new ByteByReference();
		NResult.check(NFaceVerificationClientCapturePreviewGetIcaoWarnings(handle, pIcaoWarnings));
		NResult.check(NFaceVerificationClientCapturePreviewGetStatus(handle, pStatus));
		NResult.check(NFaceVerificationClientCapturePreviewGetLivenessAction(handle, pLivenessAction));
		NResult.check(NFaceVerificationClientCapturePreviewGetLivenessTargetYaw(handle, pLivenessTargetYaw));
		NResult.check(NFaceVerificationClientCapturePreviewGetYaw(handle, pYaw));
		NResult.check(NFaceVerificationClientCapturePreviewGetRoll(handle, pRoll));
		NResult.check(NFaceVerificationClientCapturePreviewGetPitch(handle, pPitch));
		NResult.check(NFaceVerificationClientCapturePreviewGetLivenessScore(handle, pLivenessScore));
		NResult.check(NFaceVerificationClientCapturePreviewGetQuality(handle, pQuality));
		this.icaoWarnings = NIcaoWarnings.getSet(pIcaoWarnings.getValue());
		this.status = NStatus.get(pStatus.getValue());
		this.livenessAction = NLivenessAction.getSet(pLivenessAction.getValue());
		this.yaw = pYaw.getValue();
		this.roll = pRoll.getValue();
		this.pitch = pPitch.getValue();
		this.livenessTargetYaw = pLivenessTargetYaw.getValue();
		this.livenessScore = pLivenessScore.getValue();
		this.quality = pQuality.getValue();
		this.image = getImageInternal(handle);
		this.rectangle = getRectangleInternal(handle);
		this.handle = handle;
	}

	private static native int NFaceVerificationClientCapturePreviewCopyImageToData(	HNObject hCapturePreview, IntByReference pnHeight, IntByReference pnWidth,
																						Buffer pPixels);

	private static native int NFaceVerificationClientCapturePreviewFinishCapturing(HNObject hCapturePreview);

	private static native int NFaceVerificationClientCapturePreviewGetBoundingRect(	HNObject hCapturePreview, IntByReference pX, IntByReference pY, IntByReference pWidth,
																							IntByReference pHeight);

	private static native int NFaceVerificationClientCapturePreviewGetIcaoWarnings(HNObject hCapturePreview, IntByReference pnIcaoWarnings);

	private static native int NFaceVerificationClientCapturePreviewGetLastExtractionStatus(HNObject hCapturePreview, IntByReference pStatus);

	private static native int NFaceVerificationClientCapturePreviewGetLivenessAction(HNObject hCapturePreview, IntByReference pLivenessAction);

	private static native int NFaceVerificationClientCapturePreviewGetLivenessScore(HNObject hCapturePreview, ByteByReference pLivenessScore);

	private static native int NFaceVerificationClientCapturePreviewGetLivenessTargetYaw(HNObject hCapturePreview, FloatByReference pTargetYaw);

	private static native int NFaceVerificationClientCapturePreviewGetPitch(HNObject hCapturePreview, FloatByReference pPitch);

	private static native int NFaceVerificationClientCapturePreviewGetQuality(HNObject hCapturePreview, ByteByReference pQuality);

	private static native int NFaceVerificationClientCapturePreviewGetRoll(HNObject hCapturePreview, FloatByReference pRoll);

	private static native int NFaceVerificationClientCapturePreviewGetStatus(HNObject hCapturePreview, IntByReference pStatus);

	private static native int NFaceVerificationClientCapturePreviewGetYaw(HNObject hCapturePreview, FloatByReference pYaw);

	private static native int NFaceVerificationClientCapturePreviewIsExtracting(HNObject hCapturePreview, BooleanByReference pbExtracting);

	private static native int NFaceVerificationClientCapturePreviewMarkForExtraction(HNObject hCapturePreview);
}
