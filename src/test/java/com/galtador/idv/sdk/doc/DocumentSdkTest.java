/*
 * Robolectric unit tests for the document SDK's Java-side pieces: document sizes and the capture
 * mode lists, mapping a configuration and a native result through JNA structures, copying a
 * bundled model asset, turning RGBA bytes into a Bitmap and back, and routing native camera calls
 * to an app's controller. Each test builds its own inputs; the JNA tests work on memory they
 * allocate themselves, and the camera test installs its controller through CameraBridge before
 * calling the proxy.
 */
package com.galtador.idv.sdk.doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.galtador.idv.sdk.doc.api.CaptureResult;
import com.galtador.idv.sdk.doc.api.Configuration;
import com.galtador.idv.sdk.doc.api.Document;
import com.galtador.idv.sdk.doc.core.camera.CameraBridge;
import com.galtador.idv.sdk.doc.core.camera.CameraCallbacks;
import com.galtador.idv.sdk.doc.core.camera.CameraController;
import com.galtador.idv.sdk.doc.internal.CaptureEngine;
import com.galtador.idv.sdk.doc.internal.util.AssetHelper;
import com.galtador.idv.sdk.doc.internal.util.JnaMapper;
import com.galtador.idv.sdk.doc.jna.CameraInfo;
import com.galtador.idv.sdk.doc.jna.CaptureResultJNA;
import com.galtador.idv.sdk.doc.jna.ConfigurationJNA;
import com.galtador.idv.sdk.doc.jna.NativeCameraProxy;
import com.sun.jna.Memory;
import com.sun.jna.Structure;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The document SDK's jobs that run without its native engine (whose library name is hidden):
 * Document sizes, JnaMapper, AssetHelper, CaptureEngine.toBitmap and the camera bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentSdkTest {

    /**
     * ICAO sizes report fixed ratios, compared with delta 0 so each expected value must equal the
     * returned double exactly; a custom 85.6 by 54 size is not ICAO even near TD1 and gives its
     * own width over height in float arithmetic.
     */
    @Test
    public void icaoSizesHaveFixedRatiosOtherSizesTheirOwn() {
        assertTrue(Document.DocumentTD1.isICAO() && Document.DocumentTD2.isICAO() && Document.DocumentTD3.isICAO());
        assertEquals(1.5858000516891480d, Document.DocumentTD1.aspectRatio(), 0d);
        assertEquals(1.418799996376037597656250d, Document.DocumentTD2.aspectRatio(), 0d);
        assertEquals(1.42040002346038818359375d, Document.DocumentTD3.aspectRatio(), 0d);
        Document nearTd1 = new Document(85.6f, 54f);
        assertFalse(nearTd1.isICAO());
        assertEquals(85.6f / 54f, nearTd1.aspectRatio(), 0d);
        // List equality is order-sensitive, so each mode list must hold its documents in exactly
        // this order.
        assertEquals(Arrays.asList(Document.DocumentTD1, Document.DocumentTD2), Document.DocumentModeIdDocument);
        assertEquals(Arrays.asList(Document.DocumentTD3), Document.DocumentModePassport);
        assertEquals(Arrays.asList(Document.DocumentTD1, Document.DocumentTD2, Document.DocumentTD3),
                Document.DocumentModeICAO);
    }

    /**
     * Equality and hashCode follow width and height: a freshly built 105 by 74 document equals TD2
     * with the same hash, swapping the two sides gives a different document, and an object of
     * another type is never equal.
     */
    @Test
    public void documentsOfOneSizeAreEqualWithOneHash() {
        Document td2 = new Document(105f, 74f);
        assertEquals(Document.DocumentTD2, td2);
        assertEquals(Document.DocumentTD2.hashCode(), td2.hashCode());
        assertNotEquals(Document.DocumentTD3, td2);
        assertNotEquals(new Document(74f, 105f), td2);
        assertNotEquals(td2, "105x74");
    }

    @Test
    public void configurationBecomesNativeStructureWithRatiosInOrder() {
        Configuration configuration = new Configuration();
        configuration.captureDocuments.add(Document.DocumentTD3);
        configuration.captureDocuments.add(new Document(100f, 50f));
        configuration.captureDocuments.add(Document.DocumentTD1);
        configuration.detectionMode = 1;
        configuration.qualityChecks.blurDetectionMode = 2;
        configuration.qualityChecks.darknessDetectionMode = 3;
        configuration.qualityChecks.glareDetectionMode = 4;
        configuration.qualityChecks.photocopyDetectionMode = 5;
        configuration.cameraOrientation = 270;

        // toJna copies each document's aspect ratio into native memory as a double, in list order,
        // so the 100 by 50 document becomes 2.0 between the two ICAO ratios.
        ConfigurationJNA jna = JnaMapper.toJna(configuration);

        assertEquals(3, jna.captureDocumentsSize);
        assertArrayEquals(new double[]{Document.DocumentTD3.aspectRatio(), 2d, Document.DocumentTD1.aspectRatio()},
                jna.captureDocuments.getDoubleArray(0, 3), 0d);
        // The mode fields and the camera orientation are copied one to one into the int fields of
        // the structure.
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 270}, new int[]{jna.detectionMode, jna.blurDetectionMode,
                jna.darknessDetectionMode, jna.glareDetectionMode, jna.photocopyDetectionMode, jna.cameraOrientation});

        // An empty document list gives a count of zero and a null pointer rather than an empty
        // memory block.
        ConfigurationJNA none = JnaMapper.toJna(new Configuration());
        assertEquals(0, none.captureDocumentsSize);
        assertNull(none.captureDocuments);
    }

    /**
     * Only some fields are filled, the three-byte full frame, error code, corners and a few flags,
     * leaving the crop frame pointer null and every other flag false so copied values can be told
     * from defaults.
     */
    @Test
    public void nativeResultIsCopiedAndAbsentFramesStayNull() {
        CaptureResultJNA written = new CaptureResultJNA();
        Memory frame = new Memory(3);
        frame.write(0, new byte[]{7, 8, 9}, 0, 3);
        written.fullFrame = frame;
        written.fullFrameSize = 3;
        written.errorCode = -4;
        written.quadrangle.topLeft.x = 1;
        written.quadrangle.topLeft.y = 2;
        written.quadrangle.topRight.x = 3;
        written.quadrangle.topRight.y = 4;
        written.quadrangle.bottomLeft.x = 5;
        written.quadrangle.bottomLeft.y = 6;
        written.quadrangle.bottomRight.x = 7;
        written.quadrangle.bottomRight.y = 8.5;
        written.deviceStatusInfo.adjustingExposure = true;
        written.deviceStatusInfo.uiRotation = 90;
        written.qualityCheckResults.glare = true;
        written.qualityCheckResults.noFocused = true;
        written.write();
        // Read back from native memory, as JNA hands a native result to the engine's callbacks.
        CaptureResultJNA jna = Structure.newInstance(CaptureResultJNA.class, written.getPointer());
        jna.read();

        // toResult copies the frame bytes into a Java array; a null crop pointer stays null
        // instead of becoming an empty array, and corner coordinates arrive as floats, so 8.5
        // survives exactly.
        CaptureResult result = JnaMapper.toResult(jna);

        assertArrayEquals(new byte[]{7, 8, 9}, result.fullFrame);
        assertNull(result.cropFrame);
        assertEquals(-4, result.errorCode);
        CaptureResult.Quadrangle q = result.quadrangle;
        assertArrayEquals(new float[]{1, 2, 3, 4, 5, 6, 7, 8.5f}, new float[]{q.topLeft.x, q.topLeft.y,
                q.topRight.x, q.topRight.y, q.bottomLeft.x, q.bottomLeft.y, q.bottomRight.x, q.bottomRight.y}, 0f);
        CaptureResult.DeviceStatusInfo status = result.deviceStatusInfo;
        assertArrayEquals(new boolean[]{false, true, false}, new boolean[]{status.adjustingFocus,
                status.adjustingExposure, status.adjustingWhiteBalance});
        assertEquals(90, status.uiRotation);
        CaptureResult.QualityCheckResults checks = result.qualityCheckResults;
        assertArrayEquals(new boolean[]{false, false, true, false, false, false, true}, new boolean[]{checks.all,
                checks.contrast, checks.glare, checks.darkness, checks.blur, checks.photocopy, checks.noFocused});
    }

    /**
     * ensureAsset must create the missing models folder and write the file there; the first check
     * proves the folder is new, and the copy is compared byte for byte with the asset named
     * doc_model, which must be non-empty for that comparison to mean anything.
     */
    @Test
    public void modelAssetIsCopiedIntoANewFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File model = new File(context.getFilesDir(), "models/doc_model");
        assertFalse(model.getParentFile().exists());

        AssetHelper.ensureAsset(context, model.getPath());

        byte[] asset;
        try (InputStream in = context.getAssets().open("doc_model")) {
            asset = in.readAllBytes();
        }
        assertTrue(asset.length > 0);
        assertArrayEquals(asset, Files.readAllBytes(model.toPath()));
    }

    @Test
    public void rgbaBytesMakeAnArgbBitmapAndComeBackFourBytesAPixel() {
        byte o = (byte) 255;
        // Six pixels of four bytes each, 24 bytes in R, G, B, A order; alpha is 255 throughout so
        // premultiplied ARGB_8888 storage leaves the colour bytes unchanged and toRgbaBytes can
        // return the input exactly.
        byte[] rgba = {1, 2, 3, o, 4, 5, 6, o, 7, 8, 9, o, 10, 11, 12, o, 13, 14, 15, o, 16, 17, 18, o};

        // Width 3 and height 2 go in that order; the dimension checks below catch a swap.
        Bitmap bitmap = CaptureEngine.toBitmap(3, 2, rgba);

        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertArrayEquals(rgba, AssetHelper.toRgbaBytes(bitmap));
    }

    /**
     * A recording controller is installed through CameraBridge, and each static NativeCameraProxy
     * call must reach the matching method once, in call order, with arguments and return values
     * passed through.
     */
    @Test
    public void nativeCameraCallsReachTheCallersController() {
        final List<Object> calls = new ArrayList<Object>();
        CameraBridge.setController(new CameraController() {
            public void setInitCallback(CameraCallbacks.InitCallback callback) { calls.add("init"); }
            public void startCamera() { calls.add("start"); }
            public void stopCamera() { calls.add("stop"); }
            public boolean hasConverged() { calls.add("converged"); return true; }
            public CameraInfo getCameraInfo() { calls.add("info"); return null; }
            public void setROI(CaptureResult.Quadrangle quadrangle) { calls.add(quadrangle); }
            public void useDeviceOrientation(boolean use) { calls.add(use); }
            public void release() { calls.add("release"); }
        });
        CaptureResult.Quadrangle roi = new CaptureResult.Quadrangle();

        NativeCameraProxy.startCamera();
        NativeCameraProxy.setROI(roi);
        NativeCameraProxy.useDeviceOrientation(true);
        assertTrue(NativeCameraProxy.hasConverged());
        assertNull(NativeCameraProxy.getCameraInfo());
        NativeCameraProxy.stopCamera();

        // setInitCallback and release are never called here, so they must not appear; the ROI
        // entry must equal the very object handed to setROI.
        assertEquals(Arrays.asList("start", roi, true, "converged", "info", "stop"), calls);
    }
}
