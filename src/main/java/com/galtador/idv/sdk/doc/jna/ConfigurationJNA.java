/*
 * Carries capture settings to the native start, crop and frame-processing calls; every int
 * defaults to 0, and captureDocuments points to captureDocumentsSize native entries, null until
 * set.
 */
package com.galtador.idv.sdk.doc.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

@Structure.FieldOrder({"detectionMode", "blurDetectionMode", "darknessDetectionMode", "glareDetectionMode", "photocopyDetectionMode", "captureDocumentsSize", "captureDocuments", "cameraOrientation"})
public class ConfigurationJNA extends Structure {

    public int detectionMode = 0;
    public int blurDetectionMode = 0;
    public int darknessDetectionMode = 0;
    public int glareDetectionMode = 0;
    public int photocopyDetectionMode = 0;
    public int captureDocumentsSize = 0;
    public Pointer captureDocuments;
    public int cameraOrientation = 0;
}
