package com.galtador.idv.sdk.doc.core.camera;

/**
 * Callbacks a CameraController reports to.
 */
public final class CameraCallbacks {

    private CameraCallbacks() {
    }

    /**
     * Set on a CameraController before its camera starts.
     */
    public interface InitCallback {
    }
}
