/*
 * Wraps one CaptureCallback.InitCallback in a JNA structure so it can be passed to initNative.
 */
package com.galtador.idv.sdk.doc.jna;

import com.sun.jna.Structure;
import com.galtador.idv.sdk.doc.api.CaptureCallback;

@Structure.FieldOrder({"initCallback"})
public class InitCallbackJNA extends Structure {
    public CaptureCallback.InitCallback initCallback;
}
