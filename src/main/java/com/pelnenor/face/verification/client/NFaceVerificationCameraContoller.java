/*
 * Connects native capture code to Android cameras. Four JNA callbacks are wrapped as native
 * function pointers; the native side uses them to list camera names, start or stop a camera, and
 * pull frames, always naming the camera by its display name. The controller resolves that name
 * against a list built once at construction, which holds one legacy-API camera for each device
 * index. Every callback catches any Throwable and returns NResult.setLastError's value, and
 * returns 0 on success, so Java exceptions never cross into native code. Frame pixels are copied
 * into one reusable native buffer.
 */
package com.pelnenor.face.verification.client;

import android.hardware.Camera;
import android.os.Build;

import com.pelnenor.face.verification.client.internal.NResult;
import com.pelnenor.face.verification.client.internal.NTypes;
import com.sun.jna.Callback;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.List;

class NFaceVerificationCameraContoller
{
	private static final boolean DEBUG = false;

	private static final String TAG = NFaceVerificationCameraContoller.class.getSimpleName();

	private static final String NEW_CAMERA_API = "use-camera2-api";
	/**
	 * Kept in an instance field because JNA frees a callback's native stub once the callback
	 * object is garbage collected, and native code keeps calling through the pointer.
	 */
	private NFaceVerificationCameraContollerStartCapturingProc startCapturingProc = new NFaceVerificationCameraContollerStartCapturingProc()
	{
		@Override
		public int invoke(String displayName)
		{
			try
			{
				startCapturing(displayName);
				return 0;
			}
			catch (Throwable th)
			{
				return NResult.setLastError(th);
			}
		}
	};

	private interface NFaceVerificationCameraContollerStartCapturingProc extends Callback
	{
		int invoke(String displayName);
	}

	private NFaceVerificationCameraContollerStopCapturingProc stopCapturingProc = new NFaceVerificationCameraContollerStopCapturingProc()
	{
		@Override
		public int invoke(String displayName)
		{
			try
			{
				stopCapturing(displayName);
				return 0;
			}
			catch (Throwable th)
			{
				return NResult.setLastError(th);
			}
		}
	};

	private interface NFaceVerificationCameraContollerStopCapturingProc extends Callback
	{
		int invoke(String displayName);
	}

	private NFaceVerificationClientCameraContollerGetFrameProc getFrameProc = new NFaceVerificationClientCameraContollerGetFrameProc()
	{
		@Override
		public int invoke(String displayName, IntByReference viewTransform, IntByReference transform, IntByReference height, IntByReference width, IntByReference subtype, PointerByReference pixelData, IntByReference pixelDataLength)
		{
			try
			{
				NFaceVerificationImageData imageData = getFrame(displayName);
				viewTransform.setValue(imageData.viewTransform);
				transform.setValue(imageData.transform);
				height.setValue(imageData.height);
				width.setValue(imageData.width);
				subtype.setValue(imageData.subtype);
				long size = imageData.pixels.length;
				// The buffer grows but never shrinks. For example, a first 460800-byte frame
				// allocates it, and later frames of that size or smaller reuse it. The pointer
				// returned to native code therefore stays valid only until the next call
				// overwrites or replaces the buffer.
				if (mImageData == null || mImageData.size() < size)
				{
					mImageData = new Memory(size);
				}
				mImageData.write(0, imageData.pixels, 0, imageData.pixels.length);
				pixelData.setValue(mImageData);
				// The real pixel count is reported here, because the reused buffer may be larger
				// than this frame.
				pixelDataLength.setValue(imageData.pixels.length);
			}
			catch (Throwable th)
			{
				return NResult.setLastError(th);
			}
			return 0;
		}
	};

	private interface NFaceVerificationClientCameraContollerGetFrameProc extends Callback
	{
		int invoke(String displayName, IntByReference viewTransform, IntByReference transform, IntByReference height, IntByReference width, IntByReference subtype, PointerByReference pixelData, IntByReference pixelDataLength);
	}

	private NFaceVerificationCameraContollerGetCameraNamesProc getCameraNamesProc = new NFaceVerificationCameraContollerGetCameraNamesProc()
	{
		@Override
		public int invoke(PointerByReference rarhValues, IntByReference rValue)
		{
			try
			{
				String[] names = getCameraNames();
				rarhValues.setValue(NTypes.stringArrayToPointer(names));
				rValue.setValue(names.length);
				return 0;
			}
			catch (Throwable th)
			{
				return NResult.setLastError(th);
			}
		}
	};

	private interface NFaceVerificationCameraContollerGetCameraNamesProc extends Callback
	{
		int invoke(PointerByReference rarhValues, IntByReference rValue);
	}

	private List<NFaceVerificationCamera> mCameraList = null;
	private Memory mImageData = null;

	/**
	 * Java runs field initializers in text order, so these must stay below the callback fields;
	 * moved above them, they would wrap null callbacks.
	 */
	protected Pointer pStopCapturingProc = NTypes.getPointerForCallback(stopCapturingProc);
	protected Pointer pStartCapturingProc = NTypes.getPointerForCallback(startCapturingProc);
	protected Pointer pGetFrameProc = NTypes.getPointerForCallback(getFrameProc);
	protected Pointer pGetCameraNamesProc = NTypes.getPointerForCallback(getCameraNamesProc);

	/**
	 * Order matters: the context, API level 19 and camera permission are checked before any camera
	 * is opened by updateCameraList.
	 */
	protected NFaceVerificationCameraContoller()
	{
		if (NFaceVerificationClient.getContext() == null)
		{
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}
		NFaceVerificationClient.checkPermission("android.permission.CAMERA");
		mCameraList = new ArrayList<NFaceVerificationCamera>();
		updateCameraList();
	}


	/**
	 * Names follow list order, which is device index order.
	 */
	private String[] getCameraNames()
	{
		if (mCameraList.isEmpty())
		{
			return null;
		}
		String[] cameraNames = new String[mCameraList.size()];
		for (int i = 0; i < mCameraList.size(); i++)
		{
			cameraNames[i] = mCameraList.get(i).getDisplayName();
		}
		return cameraNames;
	}

	private void startCapturing(String displayName)
	{
		NFaceVerificationCamera camera = getCameraByDisplayName(displayName);
		camera.startCapturing();
	}

	private void stopCapturing(String displayName)
	{
		NFaceVerificationCamera camera = getCameraByDisplayName(displayName);
		camera.stopCapturing();
	}

	private NFaceVerificationImageData getFrame(String displayName)
	{
		NFaceVerificationCamera camera = getCameraByDisplayName(displayName);
		return camera.getFrame();
	}

	@SuppressWarnings("deprecation")
	private synchronized void updateCameraList()
	{
		if (mCameraList.isEmpty())
		{
			for (int i = 0; i < Camera.getNumberOfCameras(); i++)
			{
				NFaceVerificationCameraOld device = new NFaceVerificationCameraOld(Integer.toString(i));
				device.initialize();
				mCameraList.add(device);
			}
		}
	}

	/**
	 * Linear search in which the first camera with an equal display name wins. An unknown name
	 * throws, and when called through a callback the error is turned into the setLastError code.
	 */
	private NFaceVerificationCamera getCameraByDisplayName(String displayName)
	{
		for (NFaceVerificationCamera camera : mCameraList)
		{
			if (camera.getDisplayName().equals(displayName))
			{
				return camera;
			}
		}
		throw new RuntimeException("Camera not found");
	}

	/**
	 * These three format accessors are package-level Java calls, not native callbacks, so their
	 * lookup failures reach the caller as exceptions.
	 */
	NVideoFormat[] getVideoFormats(String displayName)
	{
		NFaceVerificationCamera camera = getCameraByDisplayName(displayName);
		return camera.getVideoFormats();
	}

	NVideoFormat getCurrentVideoFormat(String displayName)
	{
		NFaceVerificationCamera camera = getCameraByDisplayName(displayName);
		return camera.getCurrentVideoFormat();
	}

	void setCurrentVideoFormat(String displayName, NVideoFormat format)
	{
		NFaceVerificationCamera camera = getCameraByDisplayName(displayName);
		camera.setCurrentVideoFormat(format);
	}

}
