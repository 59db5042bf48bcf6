package com.galtador.idv.sdk.doc.camera.yuv;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Converts a planar YUV 4:2:0 frame (a full-size Y plane, then two quarter-size chroma planes: U
 * at the second plane offset, V at the third) into RGBA pixels, in plain Java over the
 * allocations. Unset, the row width is the output's width and the offsets follow from it.
 */
final class CaptureResult {
    private Allocation input;
    private int rowWidth;
    private int secondPlaneOffset;
    private int thirdPlaneOffset;

    CaptureResult(RenderScript renderScript) {

    }

    void onInit(int rowWidth) {
        this.rowWidth = rowWidth;
    }

    void setSecondPlaneOffset(int offset) {
        secondPlaneOffset = offset;
    }

    void setThirdPlaneOffset(int offset) {
        thirdPlaneOffset = offset;
    }

    void setInput(Allocation allocation) {
        input = allocation;
    }

    void onInit(Allocation output) {
        convert(output);
    }

    void onProcessedFrame(Allocation output) {
        convert(output);
    }

    private void convert(Allocation output) {
        int width = output.getType().getX();
        int height = output.getType().getY();
        int stride = rowWidth > 0 ? rowWidth : width;
        int second = secondPlaneOffset > 0 ? secondPlaneOffset : stride * height;
        int third = thirdPlaneOffset > 0 ? thirdPlaneOffset : second + stride / 2 * height / 2;
        byte[] yuv = new byte[input.getBytesSize()];
        input.copyTo(yuv);
        byte[] rgba = new byte[width * height * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int chroma = (y / 2) * (stride / 2) + x / 2;
                int luma = (yuv[y * stride + x] & 0xFF) - 16;
                int u = (yuv[second + chroma] & 0xFF) - 128;
                int v = (yuv[third + chroma] & 0xFF) - 128;
                int out = (y * width + x) * 4;
                rgba[out] = clamp(1.164f * luma + 1.596f * v);
                rgba[out + 1] = clamp(1.164f * luma - 0.813f * v - 0.391f * u);
                rgba[out + 2] = clamp(1.164f * luma + 2.018f * u);
                rgba[out + 3] = (byte) 0xFF;
            }
        }
        output.copyFrom(rgba);
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
