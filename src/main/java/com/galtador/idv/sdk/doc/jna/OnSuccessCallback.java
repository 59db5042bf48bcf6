/*
 * Wraps a JNA callback in a one-field structure; native code calls onSuccessCallback with a
 * CaptureResultJNA describing a successful capture.
 */
package com.galtador.idv.sdk.doc.jna;

import com.sun.jna.Callback;
import com.sun.jna.Structure;

@Structure.FieldOrder({"onSuccessCallback"})
public class OnSuccessCallback extends Structure {
    public OnSuccessCall onSuccessCallback;

    public interface OnSuccessCall extends Callback{
        void onSuccessCallback(CaptureResultJNA captureResultJna );
    }
}
