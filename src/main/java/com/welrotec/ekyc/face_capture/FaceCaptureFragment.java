/*
 * Hosts the face-capture camera screen: it builds a FaceCaptureManager on attach, picks a front
 * camera and inflates the capture layout (or a failure layout off ARM), then asks for camera
 * permission. Between onResume and onPause it feeds every preview frame to the view and to
 * FaceCaptureManager, which caches it for start(). On a permanent permission denial it shows a
 * dialog that leads to the app's system settings page.
 */
package com.welrotec.ekyc.face_capture;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welrotec.ekyc.R;
import com.welrotec.ekyc.face_capture.internal.CapturePreviewCallback;
import com.welrotec.ekyc.face_capture.internal.CapturePreviewData;
import com.welrotec.ekyc.face_capture.internal.FaceCaptureView;

import util.platform.idv_sl;

public class FaceCaptureFragment extends Fragment {
    private FaceCaptureView faceCaptureView;
    CapturePreviewData mFaceCapturePreviewEvent;
    FaceCaptureMetaData faceCaptureMetaData;
    private FaceCaptureManager faceCaptureManager;
    private AlertDialog m_dialog;
    private AlertDialog.Builder m_dialogBuilder;
    FaceCaptureSetting faceCaptureSetting;

    public FaceCaptureFragment() {
    }

    public FaceCaptureFragment(FaceCaptureSetting faceCaptureSetting) {
        this.faceCaptureSetting = faceCaptureSetting;
    }

    /**
     * The manager must exist before onCreateView, which selects the camera through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If construction throws, the exception is only printed and the manager stays null; each
        // later use checks for null, so that path does nothing further.
        try {
            faceCaptureManager = new FaceCaptureManager(context);
            // Applies the setting given to the constructor; setSetting ignores a null setting, so
            // the engine keeps its current settings when the no-argument constructor was used.
            faceCaptureManager.setSetting(faceCaptureSetting);
        } catch (FaceCaptureKYCException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view;
        faceCaptureMetaData = new FaceCaptureMetaData();
        // Off ARM the failure layout is inflated and faceCaptureView stays null, so preview frames
        // are dropped and the region getters return 0.
        if (idv_sl.isArm()) {
            if ((view = inflater.inflate(R.layout.face_capture, container, false)) != null) {
                faceCaptureView = view.findViewById(R.id.nFaceView);
            }
            if (faceCaptureManager != null) {
                String[] cameraNames = faceCaptureManager.getAvailableCameraNames();
                for (String cameraName : cameraNames) {
                    // Selects the first camera whose name contains "Front"; if none matches, the
                    // engine keeps its current camera.
                    if (cameraName.contains("Front")) {
                        faceCaptureManager.setCamera(cameraName);
                        break;
                    }
                }
            }
        } else {
            view = inflater.inflate(R.layout.fail_capture, container, false);
        }

        // The builder is made before checkPermissions, and the result handler replaces it with one
        // built from a live context.
        m_dialogBuilder = new AlertDialog.Builder(getContext());
        checkPermissions();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each frame is kept locally, drawn by the view and passed to
        // FaceCaptureManager.setFaceCapturePreviewEvent, which stores it for the success result of
        // start() and relays it to the active listener.
        CapturePreviewCallback preview = new CapturePreviewCallback() {
            @Override
            public void onCapturePreview(CapturePreviewData e) {
                if (faceCaptureView != null) {
                    mFaceCapturePreviewEvent = e;
                    faceCaptureView.setEvent(e);
                    FaceCaptureManager.setFaceCapturePreviewEvent(e);
                }
            }
        };
        if (faceCaptureManager != null) {
            faceCaptureManager.addCapturePreviewListener(preview);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (faceCaptureManager != null) {
            // Preview delivery stops first, and any running capture is then cancelled; a cancel
            // failure is only printed.
            faceCaptureManager.removeCapturePreviewListener();
            try {
                faceCaptureManager.cancel();
            } catch (FaceCaptureKYCException e) {
                e.printStackTrace();
            }
        }
    }

    public FaceCaptureManager getFaceCaptureManager() {
        return faceCaptureManager;
    }

    /**
     * The setting is kept for a later onAttach and is also applied at once when the manager
     * already exists.
     */
    public void setFaceCaptureSetting(FaceCaptureSetting setting) {
        faceCaptureSetting = setting;
        if (faceCaptureManager != null) {
            faceCaptureManager.setSetting(setting);
        }
    }

    /**
     * Returns 0 while no capture view has been inflated, as on non-ARM devices.
     */
    public int GetRegionWidth() {
        return faceCaptureView != null ? faceCaptureView.GetRegionWidth() : 0;
    }

    public int GetRegionHeight() {
        return faceCaptureView != null ? faceCaptureView.GetRegionHeight() : 0;
    }

    /**
     * Asks only when the camera permission is missing; the answer comes back in
     * onRequestPermissionsResult under REQUEST_CAMERA_ACCESS.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_ACCESS);
        }
    }

    private static final int REQUEST_CAMERA_ACCESS = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        switch (requestCode) {
            case REQUEST_CAMERA_ACCESS: {
                // An empty permissions array is ignored without any action.
                if (permissions.length > 0) {
                    // Treated as a denial unless there is exactly one result and that result is
                    // granted.
                    if ((grantResults.length != 1)
                            || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                        // When the system would still show a rationale, the user can be asked
                        // again later, so the fragment only navigates back.
                        if (shouldShowRequestPermissionRationale(permissions[0])) {
                            if (getActivity() != null)
                                getActivity().onBackPressed();
                        } else {
                            // Otherwise the dialog is shown, which needs a context and its
                            // resources; without them the fragment navigates back instead.
                            Context context = this.getContext();
                            Resources resources = null;
                            if (context != null) {
                                resources = context.getResources();
                            }
                            if ((context != null) && (resources != null)) {
                                final Fragment self = this;
                                m_dialogBuilder = new AlertDialog.Builder(context);
                                m_dialogBuilder.setTitle(getResources().getString(R.string.mcid_missing_camera_permissions_title))
                                        .setMessage(getResources().getString(R.string.mcid_missing_camera_permissions_message))
                                        .setCancelable(false)
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent();
                                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        // Builds a package-scheme URI with this app's
                                                        // package name, so the settings screen opens on this
                                                        // app's details page.
                                                        Uri uri = Uri.fromParts("package", self.getContext().getPackageName(), null);
                                                        intent.setData(uri);
                                                        startActivity(intent);
                                                    }
                                                });
                                m_dialog = m_dialogBuilder.create();
                                m_dialog.show();
                            } else {
                                if (getActivity() != null)
                                    getActivity().onBackPressed();
                            }
                        }
                    }
                }
            }
            break;
            default: {
                // Request codes other than REQUEST_CAMERA_ACCESS go to the default Fragment
                // handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
