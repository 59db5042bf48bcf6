/*
 * Connects the Java document-capture API to a native library through static NativeSdkJna calls and
 * JNA callback holders. init copies or checks the doc_model asset under the app's files directory,
 * gets a per-installation device id and passes both, with the caller's InitCallback, to the native
 * initializer. start installs the caller's StartCallback on the shared process and success
 * holders, then starts native processing. stop, finish and triggerCapture pass straight through to
 * native. crop and processFrame are one-shot calls that map the native result to a CaptureResult
 * and then release it. The three holders are static and created once, so each init or start call
 * overwrites the listener set by the one before.
 */
package com.galtador.idv.sdk.doc.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.strings.cipher.KeyedDecoder;
import com.galtador.idv.sdk.doc.api.CaptureCallback.InitCallback;
import com.galtador.idv.sdk.doc.api.CaptureCallback.StartCallback;
import com.galtador.idv.sdk.doc.api.CaptureResult;
import com.galtador.idv.sdk.doc.api.Configuration;
import com.galtador.idv.sdk.doc.internal.util.AssetHelper;
import com.galtador.idv.sdk.doc.internal.util.JnaMapper;
import com.galtador.idv.sdk.doc.internal.util.TextureHolder;
import com.galtador.idv.sdk.doc.jna.CaptureResultJNA;
import com.galtador.idv.sdk.doc.jna.DeviceInfo;
import com.galtador.idv.sdk.doc.jna.InitCallbackJNA;
import com.galtador.idv.sdk.doc.jna.NativeSdkJna;
import com.galtador.idv.sdk.doc.jna.OnProcessCallback;
import com.galtador.idv.sdk.doc.jna.OnProcessCallback.OnProcessCall;
import com.galtador.idv.sdk.doc.jna.OnSuccessCallback;
import com.galtador.idv.sdk.doc.jna.OnSuccessCallback.OnSuccessCall;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.UUID;

public final class CaptureEngine {
    /**
     * Key used by KeyedDecoder and by the per-character mix in decode; it holds 0 until the static
     * initializer calls initDecodeKey.
     */
    private static long decodeKey;
    // Control-flow state counters.
    private static int flowIndex;
    private static int flowSeed;
    /**
     * Created once in the static initializer and shared by every call; init and start replace only
     * their listener fields, never the holders themselves.
     */
    private static InitCallbackJNA initCallbackJna;
    private static OnProcessCallback processCallback;
    private static OnSuccessCallback successCallback;

    static {
        flowIndex = 0;
        flowSeed = 1;
        // This must come before any call to decode, and decode runs inside loadDeviceId during
        // init.
        initDecodeKey();
        initCallbackJna = new InitCallbackJNA();
        processCallback = new OnProcessCallback();
        successCallback = new OnSuccessCallback();
        int next = flowSeed + 103;
        flowIndex = next % 128;
        if ((next % 2 != 0 ? 75 : 44) == 75) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Returns the native initializer's status code unchanged, while completion goes to
     * initCallback.onInit; sdkContext must be non-null because its files directory builds the
     * model path.
     */
    public static int init(String str, TextureHolder<?> sdkContext, final InitCallback initCallback) {
        // The wrapper passes isCompleted and errorCode through unchanged; because it sits on the
        // shared holder, a later init call replaces it.
        initCallbackJna.initCallback = new InitCallback() {
            @Override
            public final void onInit(boolean isCompleted, int errorCode) {
                initCallback.onInit(isCompleted, errorCode);
            }
        };
        // The model path is the files directory, a separator and doc_model; ensureAsset runs on
        // that same path before initNative receives it.
        String basePath = sdkContext.getFilesDir().getPath() + File.separator;
        AssetHelper.ensureAsset(sdkContext.getContext(), basePath + "doc_model");
        // The device id comes from loadDeviceId, so on the first run this call also writes a new
        // UUID into SharedPreferences.
        int init = NativeSdkJna.initNative(str, basePath + "doc_model", new DeviceInfo(loadDeviceId(sdkContext.getContext())), initCallbackJna);
        int next = flowIndex + 65;
        flowSeed = next % 128;
        if (next % 2 == 0) {
        }
        return init;
    }

    /**
     * Each processed frame and each success result is converted with JnaMapper.toResult before
     * reaching startCallback; the method returns the native start status code.
     */
    public static int start(Configuration configuration, final StartCallback startCallback) {
        processCallback.onProcessCallback = new OnProcessCall() {
            @Override
            public final void onProcessedFrame(CaptureResultJNA captureResultJNA) {
                startCallback.onProcessedFrame(JnaMapper.toResult(captureResultJNA));
            }
        };
        successCallback.onSuccessCallback = new OnSuccessCall() {
            @Override
            public final void onSuccessCallback(CaptureResultJNA captureResultJNA) {
                startCallback.onSuccess(JnaMapper.toResult(captureResultJNA));
            }
        };
        // Both listeners are set before startNative, so any callback raised during or after the
        // start call reaches this StartCallback and not an earlier one.
        int start = NativeSdkJna.startNative(JnaMapper.toJna(configuration), processCallback, successCallback);
        int next = flowSeed + 99;
        flowIndex = next % 128;
        if ((next % 2 != 0 ? 70 : 72) != 70) {
            return start;
        }
        try {
            ((CaptureEngine) null).baseHashCode();
            return start;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Forwards to stopNative and returns its status code.
     */
    public static int stop() {
        int next = flowIndex + 101;
        flowSeed = next % 128;
        if (next % 2 == 0) {
        }
        int stop = NativeSdkJna.stopNative();
        int after = flowIndex + 77;
        flowSeed = after % 128;
        if ((after % 2 == 0 ? 1 : 0) != 0) {
            try {
                ((CaptureEngine) null).baseHashCode();
                return stop;
            } catch (Throwable e) {
                throw e;
            }
        }
        return stop;
    }

    /**
     * Both branches call finishNative once and return its status code.
     */
    public static int finish() {
        int next = flowIndex + 43;
        flowSeed = next % 128;
        int finish;
        if ((next % 2 == 0 ? 61 : 89) != 61) {
            finish = NativeSdkJna.finishNative();
        } else {
            finish = NativeSdkJna.finishNative();
            try {
                ((CaptureEngine) null).baseHashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        return finish;
    }

    /**
     * Forwards the capture request to native; this call returns no status.
     */
    public static void triggerCapture() {
        int next = flowSeed + 61;
        flowIndex = next % 128;
        if (next % 2 != 0) {
        }
        NativeSdkJna.triggerCaptureNative();
        int after = flowIndex + 7;
        flowSeed = after % 128;
        if (after % 2 == 0) {
        }
    }

    /**
     * imageBytes and all four quadrangle corners must be non-null: the array length and each
     * PointF are read directly.
     */
    public static CaptureResult crop(byte[] imageBytes, CaptureResult.Quadrangle quadrangle, Configuration configuration) {
        int next = flowSeed + 121;
        flowIndex = next % 128;
        if (next % 2 != 0) {
        }
        // Corners are packed as x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left; for example, topLeft (10,20) fills indices 0 and 1, and bottomLeft fills
        // indices 6 and 7.
        double[] corners = new double[8];
        PointF topLeft = quadrangle.topLeft;
        corners[0] = topLeft.x;
        corners[1] = topLeft.y;
        PointF topRight = quadrangle.topRight;
        corners[2] = topRight.x;
        corners[3] = topRight.y;
        PointF bottomRight = quadrangle.bottomRight;
        corners[4] = bottomRight.x;
        corners[5] = bottomRight.y;
        PointF bottomLeft = quadrangle.bottomLeft;
        corners[6] = bottomLeft.x;
        corners[7] = bottomLeft.y;
        // The byte count passed is always the full array length.
        CaptureResultJNA cropped = NativeSdkJna.cropFrameNative(imageBytes, imageBytes.length, corners, JnaMapper.toJna(configuration));
        CaptureResult result = JnaMapper.toResult(cropped);
        // Release comes only after toResult has read from cropped; releasing first would leave the
        // mapping reading freed native memory.
        NativeSdkJna.releaseCaptureResult(cropped);
        int after = flowSeed + 35;
        flowIndex = after % 128;
        if (after % 2 != 0) {
        }
        return result;
    }

    /**
     * Works like crop but takes a Bitmap: the model asset is staged as in init, the bitmap is
     * turned into RGBA bytes, and its width and height go along so native can interpret the
     * buffer.
     */
    public static CaptureResult processFrame(Context context, String str, Configuration configuration, Bitmap bitmap) {
        String basePath = context.getFilesDir().getPath() + File.separator;
        AssetHelper.ensureAsset(context, basePath + "doc_model");
        CaptureResultJNA nativeResult = NativeSdkJna.processFrameNative(str, basePath + "doc_model", JnaMapper.toJna(configuration), AssetHelper.toRgbaBytes(bitmap), bitmap.getWidth(), bitmap.getHeight());
        CaptureResult result = JnaMapper.toResult(nativeResult);
        // As in crop, the native result is released only after it has been mapped.
        NativeSdkJna.releaseCaptureResult(nativeResult);
        int next = flowSeed + 91;
        flowIndex = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return result;
        }
        try {
            int length = ((Object[]) null).length;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds an ARGB_8888 bitmap from raw bytes. pixels must hold at least width*height*4 bytes;
     * for example, 100x50 needs 20000, or copyPixelsFromBuffer throws.
     */
    public static Bitmap toBitmap(int width, int height, byte[] pixels) {
        int next = flowIndex + 77;
        flowSeed = next % 128;
        Bitmap bitmap;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        return bitmap;
    }

    // Returns a per-installation identifier, creating and storing a random one on first use.
    private static synchronized String loadDeviceId(Context context) {
        // Synchronized so two concurrent first calls cannot each create and store a different id.
        // The preference file name and key both come from decode, and the same key is used for the
        // read and the write, so later calls find the stored id.
        String prefsName = decode("").intern();
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String deviceId = sharedPreferences.getString(decode("").intern(), null);
        if (deviceId == null) {
            int next = flowSeed + 113;
            flowIndex = next % 128;
            if (next % 2 != 0) {
            }
            // A random 36-character UUID string; apply() saves it without waiting for the disk
            // write, and the new value is returned directly.
            deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(decode("").intern(), deviceId);
            editor.apply();
            int after = flowIndex + 65;
            flowSeed = after % 128;
        }
        int next = flowSeed + 37;
        flowIndex = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            try {
                int length = ((Object[]) null).length;
                return deviceId;
            } catch (Throwable e) {
                throw e;
            }
        }
        return deviceId;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String str) {
        // A null str leaves source null, so null is what KeyedDecoder receives.
        Object source = str;
        int flow = flowIndex;
        int next = flow + 117;
        flowSeed = next % 128;
        convert: {
            if (next % 2 == 0) {
                int isNull;
                try {
                    int trap = 3 / 0;
                    isNull = str != null ? 0 : 1;
                } catch (Throwable e) {
                    throw e;
                }
                if (isNull != 0) {
                    break convert;
                }
            } else if ((str != null ? 1 : 0) != 1) {
                break convert;
            }
            flow += 25;
            flowSeed = flow % 128;
            if (flow % 2 == 0) {
            }
            source = str.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] transform = KeyedDecoder.decode(decodeKey, chars);
        // The first four decoded chars act as a key prefix. Each later char is XORed with the
        // prefix char at index % 4 and with (index-4)*decodeKey, and only the low 16 bits survive
        // the char cast. For example, index 5 uses transform[1] and 1*decodeKey.
        for (int index = 4; (index < transform.length ? 1 : 0) == 1; index++) {
            transform[index] = (char) (int) (transform[index] ^ transform[index % 4] ^ (index - 4) * decodeKey);
        }
        // The four prefix chars are left out, so the result is four chars shorter than transform.
        String decoded = new String(transform, 4, transform.length - 4);
        int after = flowIndex + 17;
        flowSeed = after % 128;
        if (after % 2 == 0) {
        }
        return decoded;
    }

    /**
     * Called from the static initializer before the callback holders are created.
     */
    static void initDecodeKey() {
        decodeKey = -2302135535263678956L;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
