package com.galtador.idv.sdk.doc.api;

import com.sun.jna.Callback;

/**
 * Callbacks of the document capture engine.
 */
public interface CaptureCallback {

    /**
     * Called by the native engine when its initialization ends.
     */
    interface InitCallback extends Callback {
        void onInit(boolean isCompleted, int errorCode);
    }

    /**
     * Receives each processed frame of a running capture, then the final result.
     */
    interface StartCallback {
        void onProcessedFrame(CaptureResult result);

        void onSuccess(CaptureResult result);
    }
}
