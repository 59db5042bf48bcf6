/*
 * Runs one background thread that, every 10 ms, reads the client's first camera and its image
 * queue through reflection and pushes a synthetic NV21 frame into the shadow camera's preview
 * callback when the camera is previewing and the queue is empty. stop interrupts and joins that
 * thread.
 */
package com.pelnenor.face.verification.client;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Feeds a client's first camera NV21 frames, alternately dark and bright, as the camera's preview
 * callback would, each once the engine has taken the one before (so none is dropped).
 */
public final class CameraFrameFeeder {
    private final Thread thread;

    public CameraFrameFeeder(final NFaceVerificationClient client) {
        thread = new Thread(() -> {
            // frame advances only when a frame is delivered, so brightness alternates strictly
            // between delivered frames.
            for (int frame = 0; !Thread.currentThread().isInterrupted(); ) {
                try {
                    // A missing field or an empty camera list lands in the catch below, and the
                    // loop retries on its next pass.
                    Object device = ((List<?>) field(field(client, "controller"), "mCameraList")).get(0);
                    Camera camera = (Camera) field(device, "mCamera");
                    if (shadowOf(camera).isPreviewing() && ((List<?>) field(device, "mImageQueue")).isEmpty()) {
                        Camera.Size size = camera.getParameters().getPreviewSize();
                        // NV21 holds a full luma plane followed by half as many interleaved chroma
                        // bytes: 640 by 480 gives 307200 plus 153600, 460800 bytes. Luma is 30 or
                        // 200 by turn and chroma 128 is neutral, so frames are grey.
                        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
                        Arrays.fill(nv21, 0, size.width * size.height, (byte) (frame++ % 2 == 0 ? 30 : 200));
                        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
                        shadowOf(camera).invokePreviewCallback(nv21);
                    }
                } catch (Exception notPreviewing) {
                    // no camera open yet, or already released
                }
                // An interrupt during the sleep ends the thread; one arriving elsewhere leaves the
                // flag set and the loop condition stops it.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        thread.start();
    }

    public void stop() throws InterruptedException {
        thread.interrupt();
        thread.join();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
