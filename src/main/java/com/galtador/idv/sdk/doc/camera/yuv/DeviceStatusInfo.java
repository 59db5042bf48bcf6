/*
 * Converts camera YUV frames through RenderScript behind the common FrameProcessor pair of calls,
 * where setInput binds the source allocation and process runs a frame. StartCallback uses the
 * built-in YUV-to-RGB intrinsic directly. CaptureCallback and ResultHolder both forward to a
 * CaptureResult, differing in setup and in which CaptureResult method handles a frame. Each
 * wrapper owns its own converter and shares no state with the others.
 */
package com.galtador.idv.sdk.doc.camera.yuv;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;

final class DeviceStatusInfo {

    /**
     * Sets up CaptureResult for a planar frame laid out as one full-size plane followed by two
     * quarter-size planes.
     */
    static final class CaptureCallback implements FrameProcessor {
        private CaptureResult result;

        public CaptureCallback(RenderScript renderScript, int previewSizeX, int previewSizeY) {
            this.result = new CaptureResult(renderScript);
            this.result.onInit(previewSizeX);
            final int bufferSize = previewSizeX * previewSizeY;
            this.result.setSecondPlaneOffset(bufferSize);
            // Third plane starts after the full-size plane and one quarter-size plane
            final int planeSize = previewSizeX / 2 * previewSizeY / 2;
            this.result.setThirdPlaneOffset(bufferSize + planeSize);
        }

        @Override
        public final void setInput(Allocation allocation) {
            this.result.setInput(allocation);
        }

        @Override
        public final void process(Allocation allocation) {
            // Unlike ResultHolder, each frame goes to CaptureResult's onInit overload that takes
            // an Allocation.
            this.result.onInit(allocation);
        }
    }

    static final class ResultHolder implements FrameProcessor {
        private CaptureResult result;

        public ResultHolder(RenderScript renderScript) {
            this.result = new CaptureResult(renderScript);
        }

        @Override
        public final void setInput(Allocation allocation) {
            this.result.setInput(allocation);
        }

        @Override
        public final void process(Allocation allocation) {
            this.result.onProcessedFrame(allocation);
        }
    }

    static final class StartCallback implements FrameProcessor {
        private ScriptIntrinsicYuvToRGB converter;

        public StartCallback(RenderScript renderScript) {
            // U8_4 gives four unsigned 8-bit channels per pixel, so the allocation later passed to
            // process must use that element type.
            this.converter = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        }

        @Override
        public final void setInput(Allocation allocation) {
            this.converter.setInput(allocation);
        }

        @Override
        public final void process(Allocation input) {
            // The intrinsic reads the allocation bound by setInput and writes converted pixels
            // into this argument, so setInput must be called first.
            this.converter.forEach(input);
        }
    }

    interface FrameProcessor {
        void setInput(Allocation allocation);

        void process(Allocation allocation);
    }
}
