/*
 * Wraps a JNA callback in a one-field structure; native code calls onProcessedFrame with a
 * CaptureResultJNA for a processed frame.
 */
package com.galtador.idv.sdk.doc.jna;

import com.sun.jna.Callback;
import com.sun.jna.Structure;

@Structure.FieldOrder({"onProcessCallback"})
public class OnProcessCallback extends Structure {
    public OnProcessCall onProcessCallback;

    public interface OnProcessCall extends Callback {
        void onProcessedFrame(CaptureResultJNA captureResultJna );
    }
}
