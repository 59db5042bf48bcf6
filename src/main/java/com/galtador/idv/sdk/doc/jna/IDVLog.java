/*
 * Sends messages at six severities, trace through critical, to native code; the static block loads
 * the library before any of these methods run.
 */
package com.galtador.idv.sdk.doc.jna;

public class IDVLog {

    static {
        System.loadLibrary("");
    }

    public static native void trace(String msg);

    public static native void debug(String msg);

    public static native void info(String msg);

    public static native void warning(String msg);

    public static native void error(String msg);

    public static native void critical(String msg);


}
