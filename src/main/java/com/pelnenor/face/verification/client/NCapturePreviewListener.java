package com.pelnenor.face.verification.client;

import java.util.EventListener;

/**
 * Receives the capture previews of a running operation.
 */
public interface NCapturePreviewListener extends EventListener {
	void capturePreview(NCapturePreviewEvent event);
}
