package com.galtador.idv.sdk.doc.api;

import java.util.ArrayList;
import java.util.List;

/**
 * What a capture looks for: the documents whose shapes are accepted, the detection mode, the
 * quality checks and the camera orientation.
 */
public class Configuration {
    public List<Document> captureDocuments = new ArrayList<Document>();
    public int detectionMode;
    public QualityChecks qualityChecks = new QualityChecks();
    public int cameraOrientation;

    public static class QualityChecks {
        public int blurDetectionMode;
        public int darknessDetectionMode;
        public int glareDetectionMode;
        public int photocopyDetectionMode;
    }
}
