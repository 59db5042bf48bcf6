/*
 * Activates the licence as soon as the activity is created, then lets a driver show the capture
 * fragment and start a capture, printing each library callback to standard output. Both licence
 * callbacks set licenceAnswered, whatever the outcome, so a caller can poll that flag before going
 * on. showCaptureScreen keeps the fragment in a field so a caller can inspect its view right after
 * adding it.
 */
package com.welrotec.ekyc.example;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welrotec.ekyc.EKycLicenseConfigurationListener;
import com.welrotec.ekyc.EKycLicenseManager;
import com.welrotec.ekyc.Utils;
import com.welrotec.ekyc.face_capture.FaceCaptureError;
import com.welrotec.ekyc.face_capture.FaceCaptureFragment;
import com.welrotec.ekyc.face_capture.FaceCaptureInfo;
import com.welrotec.ekyc.face_capture.FaceCaptureListener;
import com.welrotec.ekyc.face_capture.FaceCaptureManager;
import com.welrotec.ekyc.face_capture.FaceCaptureMetaData;
import com.welrotec.ekyc.face_capture.FaceLivenessAction;

/**
 * The host app's part, and no more: activate the licence, show the face capture screen, start a
 * capture, remove the licence; it prints what the library reports back.
 */
public class ExampleActivity extends AppCompatActivity {
    /**
     * Volatile so that a write from a licence callback is seen by a loop polling it from another
     * thread; it stays false until either callback runs.
     */
    volatile boolean licenceAnswered;
    /**
     * Null until showCaptureScreen runs.
     */
    FaceCaptureFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that an AppCompat theme is in place when AppCompatActivity
        // builds its window, which it requires.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);
        // Product key and server URL come from JVM system properties, with defaults, so a run can
        // target another key or server without code changes.
        EKycLicenseManager.initialize(this, System.getProperty("productKey", "DEMO-KEY"),
                System.getProperty("serverUrl", "https://127.0.0.1:8443/ems"), new EKycLicenseConfigurationListener() {
                    @Override
                    public void onLicenseConfigurationSuccess() {
                        print("licence: success");
                        licenceAnswered = true;
                    }

                    @Override
                    public void onLicenseConfigurationFailure(Exception exception) {
                        print("licence: failure: " + Utils.getMessage(exception));
                        licenceAnswered = true;
                    }
                });
    }

    void showCaptureScreen() {
        fragment = new FaceCaptureFragment();
        // commitNow adds the fragment synchronously, so its view exists when this method returns
        // and can be read at once through fragment.getView().
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    void startCapture() {
        try {
            // Any exception from start is caught and printed, so a failed start ends this method
            // normally instead of reaching the caller.
            FaceCaptureManager.start(new FaceCaptureListener() {
                @Override
                public void captureSuccess(byte[] image, FaceCaptureMetaData metaData) {
                    // A null image is printed as 0 bytes rather than failing on length.
                    print("capture: success, " + (image == null ? 0 : image.length) + " bytes, yaw " + metaData.getYaw()
                            + ", pitch " + metaData.getPitch() + ", face " + metaData.getFaceRect());
                }

                @Override
                public void captureFailed(int error) {
                    // Prints the raw code next to the FaceCaptureError constant it maps to.
                    print("capture: failed " + error + " " + FaceCaptureError.getEnum(error));
                }

                @Override
                public void onFaceDetectedChanged(Boolean isFaceDetected) {
                    print("capture: face detected " + isFaceDetected);
                }

                @Override
                public void onLivenessActionChanged(FaceLivenessAction livenessAction) {
                    print("capture: liveness action " + livenessAction);
                }

                @Override
                public void onLivenessScoreChanged(int livenessScore) {
                    print("capture: liveness score " + livenessScore);
                }

                @Override
                public void onFaceVerificationCanceled() {
                    print("capture: canceled");
                }

                @Override
                public void onFaceCaptureInfo(FaceCaptureInfo info) {
                    print("capture: info, action " + info.getLivenessAction() + ", warnings " + info.getFaceQualityCheckWarnings());
                }
            });
        } catch (Exception e) {
            print("capture: " + Utils.getMessage(e));
        }
    }

    /**
     * Static so the host class prints through the same prefix.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
