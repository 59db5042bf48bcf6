/*
 * Robolectric tests of the face-capture manager's public flow and of the error enum's code lookup.
 * The first test branches on idv_sl.isArm(). On Arm, construction must throw
 * UnsupportedEncodingException after the verification client's context has already been set.
 * Elsewhere, every listener callback is recorded through a dynamic proxy, and exactly one
 * NoValidArchitecture failure is expected. The second test checks that getEnum inverts getValue
 * for each constant and returns FaceCaptureError_None for two codes that match no constant.
 */
package com.welrotec.ekyc.face_capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.pelnenor.face.verification.client.NFaceVerificationClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.platform.idv_sl;

@RunWith(RobolectricTestRunner.class)
public class FaceCaptureManagerTest {

    /**
     * The app's calls: constructor, setSetting, start, cancel. Off Arm the listener hears only
     * captureFailed(-102), no frame information nor success metadata. On Arm the constructor sets
     * the context on the wrapper and then stops in FaceCaptureClientHelper's field initialiser:
     * its emptied tag text is decoded with String.getBytes("").
     */
    @Test
    public void managerReportsNoValidArchitectureOffArmAndStopsAtTheHiddenStringsOnArm() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Arm path returns early, so the listener recording below runs only off Arm.
        if (idv_sl.isArm()) {
            try {
                new FaceCaptureManager(activity);
                fail("the engine was built without its password");
            } catch (Exception e) {
                assertTrue(e.toString(), e instanceof UnsupportedEncodingException);
            }
            // This is checked after the exception because the context is assigned before the
            // failing initialiser runs, so the assignment survives the failed construction.
            assertSame(activity, NFaceVerificationClient.getContext());
            return;
        }
        final List<Object> heard = new ArrayList<Object>();
        // The proxy implements the listener without naming its methods. Each callback is appended
        // in order, captureFailed as its decoded FaceCaptureError and any other method as its
        // name, so a frame or success call would lengthen the list.
        FaceCaptureListener listener = (FaceCaptureListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FaceCaptureListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName().equals("captureFailed")
                            ? FaceCaptureError.getEnum((Integer) args[0]) : method.getName());
                    return null;
                });
        FaceCaptureManager manager = new FaceCaptureManager(activity);
        manager.setSetting(new FaceCaptureSetting());
        // start is static and takes only the listener, while setSetting and cancel go through the
        // instance.
        FaceCaptureManager.start(listener);
        manager.cancel();
        // A single-entry list shows that cancel added no callback and that nothing but the failure
        // was reported.
        assertEquals(Collections.singletonList(FaceCaptureError.FaceCaptureErrorNoValidArchitecture), heard);
    }

    @Test
    public void getEnumMapsEveryConstantBackAndUnknownCodesToNone() {
        for (FaceCaptureError error : FaceCaptureError.values()) {
            // For each constant, getEnum(getValue()) must return that same instance, so two
            // constants sharing a code would fail here.
            assertSame(error, FaceCaptureError.getEnum(error.getValue()));
        }
        // Codes 9 and -103 must come back as FaceCaptureError_None, so an unmatched code yields
        // None instead of null or an exception.
        assertSame(FaceCaptureError.FaceCaptureError_None, FaceCaptureError.getEnum(9));
        assertSame(FaceCaptureError.FaceCaptureError_None, FaceCaptureError.getEnum(-103));
    }
}
