/*
 * Adapts a legacy android.hardware.Camera device to NFaceVerificationCamera and turns its NV21
 * preview frames into NFaceVerificationImageData. initialize briefly opens the device to list
 * preview size and frame-rate combinations and pick a default format. startCapturing opens the
 * camera on a dedicated HandlerThread, applies that format, registers a buffered preview callback
 * and starts the preview. The callback pushes copies of frames into a small queue guarded by
 * captureLock; getFrame blocks on that lock and stamps each frame with rotation and flip values
 * worked out from device orientation, camera facing and sensor mounting. stopCapturing releases
 * the camera, thread and listener, clears the queue and wakes waiting readers.
 */
package com.pelnenor.face.verification.client;

import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.OrientationEventListener;

import com.pelnenor.face.verification.client.internal.NResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class NFaceVerificationCameraOld extends NFaceVerificationCamera {

    private static final String TAG = NFaceVerificationCameraOld.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Cached transforms, reset to UNSPECIFIED by each startCapturing and worked out from the first
     * frame that getFrame returns afterwards.
     */
    private NFaceVerificationImageFlipType mViewFlipType;
    private NFaceVerificationImageFlipType mFlipType;
    private long mGlobalTime;
    private long mTimeStamp;

    /**
     * Volatile because it is assigned on the capture thread in handleMessage and then read on the
     * thread that called startCapturing.
     */
    private volatile Camera mCamera;
    private SurfaceTexture mSurfaceTexture;
    private HandlerThread captureThread;
    /**
     * Device rotation in degrees from the orientation listener; -1 until the first known reading
     * arrives.
     */
    private int previousOrientation;
    private int orientation;
    private final Object captureLock;
    private final int mFacing;
    /**
     * Sensor mounting angle from CameraInfo, used by both flip calculations.
     */
    private final int naturalOrientation;
    private int mId;
    private volatile NVideoFormat previewFormat;
    private List<NVideoFormat> previewFormats;
    private static final int VIDEO_FORMAT_NV21 = 0x3132564E;
    /**
     * Frame rates use the camera's fps-times-1000 units, as in setFrameRate(fps[0], 1000), so this
     * caps the default at 24 fps.
     */
    private static final int DEFAULT_MAX_FPS = 24000;

    /**
     * Monitor for the handshake in which startCameraThread waits until the capture thread has
     * opened the camera.
     */
    private final Object startPreviewEvt = new Object();
    private NFaceVerificationCameraOldThreadHandler threadHandler = null;
    private static final int startCapturingTimeout = 10000;
    /**
     * Holds at most two frames, because the preview callback drops the oldest before adding a
     * third.
     */
    private List<NFaceVerificationImageData> mImageQueue;
    private int frameOrientation;
    private byte[] framePixels;

    /**
     * Records the throwable as the last error and passes the result to NResult.check.
     */
    private static void check(Throwable t) {
        NResult.check(NResult.setLastError(t));
    }

    /**
     * Runs on captureThread, so the camera is opened there and its preview callbacks are delivered
     * on that thread's looper, not the caller's.
     */
    private final class NFaceVerificationCameraOldThreadHandler extends Handler {

        private static final int START_CAPTURE_MSG = 1;

        NFaceVerificationCameraOldThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case START_CAPTURE_MSG:
                    // Taking the lock means the notify can only run once startCameraThread is
                    // inside wait, which releases it.
                    synchronized (startPreviewEvt) {
                        mCamera = Camera.open(mId);
                        startPreviewEvt.notify();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Tracks device rotation; an ORIENTATION_UNKNOWN reading, such as when the device lies flat,
     * keeps the last known angle.
     */
    private OrientationEventListener orientationListener = new OrientationEventListener(NFaceVerificationClient.getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                NFaceVerificationCameraOld.this.orientation = previousOrientation;
            } else {
                NFaceVerificationCameraOld.this.orientation = orientation;
                previousOrientation = orientation;
            }
        }
    };

    NFaceVerificationCameraOld(String id) {
        super(id);
        mViewFlipType = mFlipType = NFaceVerificationImageFlipType.UNSPECIFIED;
        mCamera = null;
        mSurfaceTexture = null;
        previousOrientation = -1;
        orientation = previousOrientation;
        captureLock = new Object();
        previewFormat = null;
        previewFormats = new ArrayList<>();
        threadHandler = null;
        mGlobalTime = 0L;
        mTimeStamp = 0L;
        mImageQueue = null;
        // The id must be a decimal camera index; anything else makes parseInt throw.
        mId = Integer.parseInt(id);
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(mId, cameraInfo);
        mFacing = cameraInfo.facing;
        naturalOrientation = cameraInfo.orientation;
        mSurfaceTexture = new SurfaceTexture(mId);
    }

    @SuppressWarnings("deprecation")
    private final void startCameraThread() {
        // The lock is held from sending the message until wait, so the handler's notify cannot be
        // missed. wait returns on notify or after 10 seconds, and mCamera may still be null after
        // a timeout.
        synchronized (startPreviewEvt) {
            captureThread = new HandlerThread("Camera: " + mId + " thread");
            captureThread.start();
            threadHandler = new NFaceVerificationCameraOldThreadHandler(captureThread.getLooper());
            threadHandler.sendEmptyMessage(NFaceVerificationCameraOldThreadHandler.START_CAPTURE_MSG);
            try {
                startPreviewEvt.wait(startCapturingTimeout);
            } catch (InterruptedException e) {
                check(e);
            }
        }
    }

    /**
     * Builds one format per supported preview size and fps range. Only each range's lower bound is
     * stored, so ranges sharing a lower bound collapse into one entry through contains.
     */
    final void initialize() {
        Camera camera = Camera.open(mId);
        Parameters params = camera.getParameters();
        List<Size> previewSizes = params.getSupportedPreviewSizes();
        for (Size size : previewSizes) {
            List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
            for (int[] fps : fpsRanges) {
                NVideoFormat format = new NVideoFormat();
                format.setWidth(size.width);
                format.setHeight(size.height);
                format.setMediaSubType(VIDEO_FORMAT_NV21);
                format.setFrameRate(fps[0], 1000);
                if (!previewFormats.contains(format)) {
                    previewFormats.add(format);
                }
            }
        }
        // Among 640x480 formats, prefers the highest lower fps at or below 24000. Example: 15000,
        // 30000 and 24000 give 15000 first, keep it over 30000, then take 24000. If every
        // candidate exceeds 24000, the first one stays.
        NVideoFormat bestFormat = null;
        for (NVideoFormat format : previewFormats) {
            if (format.getWidth() == 640 && format.getHeight() == 480) {
                if (bestFormat == null || (
                        (format.getFrameRate()[0] <= DEFAULT_MAX_FPS
                                && (bestFormat.getFrameRate()[0] > DEFAULT_MAX_FPS
                                || bestFormat.getFrameRate()[0] < format.getFrameRate()[0])))) {
                    bestFormat = format;
                }
            }
        }
        if (bestFormat != null) {
            previewFormat = (NVideoFormat) bestFormat.clone();
        }
        // Without any 640x480 entry, falls back to the camera's current preview size and fps
        // range.
        if (previewFormat == null) {
            previewFormat = new NVideoFormat();
            previewFormat.setWidth(params.getPreviewSize().width);
            previewFormat.setHeight(params.getPreviewSize().height);
            previewFormat.setMediaSubType(VIDEO_FORMAT_NV21);
            int[] fps = new int[2];
            params.getPreviewFpsRange(fps);
            previewFormat.setFrameRate(fps[0], 1000);
        }
        // Released so that startCapturing can open the device again on the capture thread.
        camera.release();
    }

    @Override
    NVideoFormat[] getVideoFormats() {
        return previewFormats.toArray(new NVideoFormat[previewFormats.size()]);
    }

    @Override
    NVideoFormat getCurrentVideoFormat() {
        return previewFormat;
    }

    @Override
    void setCurrentVideoFormat(NVideoFormat format) {
        // Matching is by equals, and the list's own instance is stored; a format not in the list
        // is rejected.
        for (NVideoFormat tempFormat : previewFormats) {
            if (format.equals(tempFormat)) {
                previewFormat = tempFormat;
                return;
            }
        }
        throw new IllegalArgumentException("Format does not exist");
    }

    @Override
    NFaceVerificationImageData getFrame() {
        // Blocks while capturing until a frame is queued, then takes the oldest. It returns null
        // once capturing stops, or at once if it never started. An interrupt is ignored and the
        // wait resumes.
        NFaceVerificationImageData image = null;
        synchronized (captureLock) {
            while (isCapturing()) {
                if (mImageQueue.size() > 0) {
                    image = mImageQueue.remove(0);
                    break;
                }
                try {
                    captureLock.wait();
                } catch (InterruptedException ignore) {
                }
            }
        }
        if (image != null) {
            // Worked out once per session from the orientation at the first frame, so rotating the
            // device later does not change it.
            if(mFlipType == NFaceVerificationImageFlipType.UNSPECIFIED) {
                mFlipType = getFlipType(this, orientation);
            }
            if(mViewFlipType == NFaceVerificationImageFlipType.UNSPECIFIED) {
                mViewFlipType = getViewFlipType(this);
            }
            image.viewTransform = mViewFlipType.getValue();
            image.transform = mFlipType.getValue();
            // Dimensions and subtype come from previewFormat rather than the buffer, so they rely
            // on setParameters having applied that size.
            image.height = previewFormat.getHeight();
            image.width = previewFormat.getWidth();
            image.subtype = previewFormat.getMediaSubType();
        }
        return image;
    }

    @SuppressWarnings("deprecation")
    @Override
    void startCapturing() {
        if(mImageQueue == null) {
            mImageQueue = new ArrayList<>();
        }
        startCameraThread();
        // Relies on startCameraThread having set mCamera.
        Parameters params = mCamera.getParameters();
        // Any failure while applying parameters is swallowed, and the camera keeps its previous
        // settings.
        try {
            if (params.getSupportedFocusModes().contains(
                    Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            params.setPreviewSize(previewFormat.getWidth(), previewFormat.getHeight());
            params.setPreviewFormat(ImageFormat.NV21);
            // Finds the supported range with the same lower bound and the largest upper bound.
            // Example: lower 15000 with ranges [15000,15000] and [15000,30000] gives
            // [15000,30000].
            int[] selectedFPSwithMaxUpperLimit = new int[]{previewFormat.getFrameRate()[0], 0};
            for (int[] fpsRange : params.getSupportedPreviewFpsRange()) {
                if (fpsRange[0] == selectedFPSwithMaxUpperLimit[0]
                        && fpsRange[1] >= selectedFPSwithMaxUpperLimit[1]) {
                    selectedFPSwithMaxUpperLimit = fpsRange;
                }
            }
            params.setPreviewFpsRange(selectedFPSwithMaxUpperLimit[0],
                    selectedFPSwithMaxUpperLimit[1]);
            mCamera.setParameters(params);
        } catch (Throwable ignore) {
        }
        // Each session gets a new SurfaceTexture as the preview target.
        mSurfaceTexture.release();
        mSurfaceTexture = new SurfaceTexture(mId);
        try {
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.setPreviewCallbackWithBuffer(previewCallback);
        } catch (IOException e) {
            check(e);
        }
        // Buffers are queued before startPreview because a camera using
        // setPreviewCallbackWithBuffer drops frames when no buffer is available.
        initCameraBuffers(this);
        orientationListener.enable();
        mViewFlipType = mFlipType = NFaceVerificationImageFlipType.UNSPECIFIED;
        mCamera.startPreview();
        // Marked as capturing only after the preview runs, so getFrame starts waiting only then.
        setCapturing(true);
    }

    @Override
    void stopCapturing() {
        stopCapturingInternal(true);
    }

    @Override
    String getDisplayName() {
        String facing = mFacing == CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Rear";
        return "Camera (" + facing + ")";
    }

    /**
     * Copies each frame and returns the buffer to the camera at once for reuse, so the three
     * buffers cycle without new allocation per frame.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            NFaceVerificationImageData img = new NFaceVerificationImageData();
            img.pixels = data.clone();
            img.orientation = orientation;
            camera.addCallbackBuffer(data);
            synchronized (captureLock) {
                // With two frames already queued, the oldest is dropped, so readers always get one
                // of the two newest frames.
                if(mImageQueue.size() > 1) {
                    mImageQueue.remove(0);
                }
                mImageQueue.add(img);
                captureLock.notify();
            }
        }
    };

    /**
     * Stops the preview and detaches both callbacks before releasing the camera. With changeState
     * true, the capturing flag ends up false.
     */
    private void stopCapturingInternal(boolean changeState) {
        mCamera.stopPreview();
        mCamera.setPreviewCallbackWithBuffer(null);
        mCamera.setPreviewCallback(null);
        mSurfaceTexture.release();
        mCamera.release();
        mCamera = null;
        if (captureThread != null) {
            captureThread.quit();
            captureThread = null;
        }
        orientationListener.disable();
        setCapturing(!changeState);
        // The queue is emptied under the same lock the callback uses, so a late frame cannot
        // interleave with the clearing.
        synchronized(captureLock) {
            if(mImageQueue != null) {
                if(!mImageQueue.isEmpty()) {
                    Iterator<NFaceVerificationImageData> it = mImageQueue.iterator();
                    while (it.hasNext()) {
                        it.next();
                        it.remove();
                    }
                }
            }
            // Wakes a getFrame that waits for a frame, so that it sees capturing has stopped.
            captureLock.notifyAll();
        }
    }

    /**
     * Sizes each buffer for NV21 at the current preview size. For 640x480 that is 307200 +
     * (320*240)*2 = 460800 bytes; odd sizes round the half planes up. Three buffers let the camera
     * fill one while the others are queued.
     */
    private static void initCameraBuffers(NFaceVerificationCameraOld device) {
        Parameters params = device.mCamera.getParameters();
        int width = params.getPreviewSize().width;
        int height = params.getPreviewSize().height;
        // NV21: full-size Y plane followed by interleaved half-size V and U planes
        int bufferSize = (width * height) + (((int) Math.ceil(width / 2.0) * (int) Math
                .ceil(height / 2.0)) << 1);
        for (int p = 0; p < 3; p++) {
            device.mCamera.addCallbackBuffer(new byte[bufferSize]);
        }
    }

    /**
     * Buckets device rotation into 0, 90, 180 or 270; 315 to 359 and -1 stay at 0. Front cameras
     * mirror the angle before adding the sensor angle. Only a landscape screen checks the result:
     * front, sensor 270, device 90 gives 540 % 360 = 180, which is ROTATE_180_FLIP_X.
     */
    private static NFaceVerificationImageFlipType getFlipType(NFaceVerificationCameraOld device,
            int orientation) {
        boolean flip = false;
        NFaceVerificationImageFlipType flipType = NFaceVerificationImageFlipType.UNSPECIFIED;
        int angle = 0;
        int cameraOrientation = device.naturalOrientation;
        int screenOrientation = NFaceVerificationClient.getContext().getResources()
                .getConfiguration().orientation;

        if (device.mFacing != CameraInfo.CAMERA_FACING_BACK) {
            flip = true;
        }

        if (orientation >= 0 && orientation < 45) {
            angle = 0;
        } else if (orientation >= 45 && orientation < 135) {
            angle = 90;
        } else if (orientation >= 135 && orientation < 225) {
            angle = 180;
        } else if (orientation >= 225 && orientation < 315) {
            angle = 270;
        }

        if (flip) {
            angle = 360 - angle + cameraOrientation;
        } else {
            angle = angle + cameraOrientation;
        }

        angle %= 360;

        // In portrait the angle is ignored: front cameras always get ROTATE_270_FLIP_X and back
        // cameras ROTATE_90_FLIP_NONE.
        if (flip) {
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (angle == 180) {
                    flipType = NFaceVerificationImageFlipType.ROTATE_180_FLIP_X;
                } else {
                    flipType = NFaceVerificationImageFlipType.ROTATE_NONE_FLIP_X;
                }
            } else {
                flipType = NFaceVerificationImageFlipType.ROTATE_270_FLIP_X;
            }
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (angle == 180) {
                flipType = NFaceVerificationImageFlipType.ROTATE_180_FLIP_NONE;
            } else {
                flipType = NFaceVerificationImageFlipType.ROTATE_NONE_FLIP_NONE;
            }
        } else {
            flipType = NFaceVerificationImageFlipType.ROTATE_90_FLIP_NONE;
        }

        return flipType;
    }

    /**
     * Depends only on the sensor angle and facing. Negating then taking the absolute value leaves
     * the sensor angle unchanged, so a front camera at 270 gives ROTATE_270_FLIP_X. Angles outside
     * the four cases fall back to no rotation.
     */
    private static NFaceVerificationImageFlipType getViewFlipType(NFaceVerificationCameraOld device) {
        NFaceVerificationImageFlipType flipType = NFaceVerificationImageFlipType.UNSPECIFIED;

        int orientation = device.naturalOrientation;

        boolean flip = device.mFacing != CameraInfo.CAMERA_FACING_BACK;
        if (flip) {
            orientation = 0 - orientation;
        }
        if (orientation < 0) {
            orientation = -orientation;
        }
        switch (orientation % 360) {
            case 0:
                flipType = flip ? NFaceVerificationImageFlipType.ROTATE_NONE_FLIP_X : NFaceVerificationImageFlipType.ROTATE_NONE_FLIP_NONE;
                break;
            case 90:
                flipType = flip ? NFaceVerificationImageFlipType.ROTATE_90_FLIP_X : NFaceVerificationImageFlipType.ROTATE_90_FLIP_NONE;
                break;
            case 180:
                flipType = flip ? NFaceVerificationImageFlipType.ROTATE_180_FLIP_X : NFaceVerificationImageFlipType.ROTATE_180_FLIP_NONE;
                break;
            case 270:
                flipType = flip ? NFaceVerificationImageFlipType.ROTATE_270_FLIP_X : NFaceVerificationImageFlipType.ROTATE_270_FLIP_NONE;
                break;
            default:
                flipType = flip ? NFaceVerificationImageFlipType.ROTATE_NONE_FLIP_X : NFaceVerificationImageFlipType.ROTATE_NONE_FLIP_NONE;
                break;
        }

        return flipType;

    }

}
