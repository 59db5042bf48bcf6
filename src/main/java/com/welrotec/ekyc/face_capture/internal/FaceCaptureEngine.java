/*
 * Holds the one NFaceVerificationClient used by all instances in a static field, configures it
 * from a FaceCaptureSetting, runs a liveness check on it and passes its preview events to a
 * caller's callback. initialize must run first, because applySettings, performLivenessCheck and
 * setPreviewCallback call the client without a null check. Most methods also step two static
 * counters, flowIndex and stateIndex, each kept in 0..127 by % 128. Their parity chooses between
 * branches, most of which do the same thing.
 */
package com.welrotec.ekyc.face_capture.internal;

import com.welrotec.ekyc.MyLog;
import com.welrotec.ekyc.face_capture.FaceCaptureKYCException;
import com.welrotec.ekyc.face_capture.FaceCaptureLivenessMode;
import com.welrotec.ekyc.face_capture.FaceCaptureSetting;
import com.pelnenor.face.verification.client.NCapturePreview;
import com.pelnenor.face.verification.client.NCapturePreviewEvent;
import com.pelnenor.face.verification.client.NCapturePreviewListener;
import com.pelnenor.face.verification.client.NException;
import com.pelnenor.face.verification.client.NFaceVerificationClient;
import com.pelnenor.face.verification.client.NIcaoWarnings;
import com.pelnenor.face.verification.client.NLivenessMode;
import com.pelnenor.face.verification.client.NStatus;

/**
 * Helper class for setting face capture settings, checking face capture status and performing liveness check.
 */
final public class FaceCaptureEngine {

    /**
     * Both counters are static and unsynchronized, so every instance and thread steps the same
     * pair.
     */
    private static int stateIndex ;
    private static int flowIndex ;

    static
    {
        // Start values: flowIndex 0 and stateIndex 1. A first getVerificationClient call then
        // gives flowIndex (1 + 119) % 128 = 120 and stateIndex (120 + 25) % 128 = 17.
        flowIndex = 0;
        stateIndex = 1;
    }

    /**
     * Returns the client stored by initialize, or null before that; both branches set flowIndex
     * from stateIndex + 119, then stateIndex from flowIndex + 25.
     */
    final public static NFaceVerificationClient getVerificationClient(){
        int i = stateIndex + 119;
        flowIndex = i % 128;
        if ((i % 2 == 0 ? 'I' : 0) != 'I') {
            i = flowIndex + 25;
            stateIndex = i % 128;
            return verificationClient;
        }
        i = flowIndex + 25;
        stateIndex = i % 128;
        return verificationClient;
    }

    /**
     * Static, so one client serves every FaceCaptureEngine instance and the static helpers.
     */
    private static NFaceVerificationClient verificationClient ;

    /**
     * The client is stored before applySettings, which reads the static field. The settings come
     * from a new FaceCaptureSetting, so the client starts with that class's defaults.
     */
    static void initialize(NFaceVerificationClient client) {
		verificationClient = client;

        FaceCaptureSetting faceCaptureSetting = new FaceCaptureSetting();

		applySettings(faceCaptureSetting);
        int i = flowIndex + 37;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            // Throws NullPointerException on an even counter value
            int length = ((Object[]) null).length;
        }
	}

	/**
	 * A null setting skips every client call and only steps the counters. Otherwise the client
	 * gets, in order: liveness mode, blink timeout, liveness threshold, ICAO compliance, quality
	 * threshold, timeout, then one threshold per ICAO warning.
	 */
	public static void applySettings(FaceCaptureSetting setting) {
        if (setting != null)
        {
            int l = stateIndex + 19;
            flowIndex = l % 128;
            if (!(l % 2 != 0)) {
                // do nothing.
            }
            NLivenessMode livenessMode = NLivenessMode.PASSIVE;
            // ACTIVE maps to the client's CUSTOM mode, and any other mode, null included, to
            // PASSIVE.
            boolean isActiveMode = setting.getLivenessMode() == FaceCaptureLivenessMode.ACTIVE;
            if (isActiveMode) {
                livenessMode = NLivenessMode.CUSTOM;
            }

            verificationClient.setLivenessMode(livenessMode);

            verificationClient.setLivenessBlinkTimeout(setting.getBlinkTimeout());
            verificationClient.setLivenessThreshold(setting.getLivenessThreshold());

            verificationClient.setCheckIcaoCompliance(setting.getQualityChecks());
            // The quality threshold and the timeout are fixed values here, not taken from the
            // setting.
            verificationClient.setQualityThreshold((byte) 0);

            verificationClient.setTimeout(0);

            // Warning thresholds are fixed: 0 for most warnings, 5 for BLINK and MOUTH_OPEN, and
            // 50 for LOOKING_AWAY and GLASSES_REFLECTION.
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.SHARPNESS, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.BACKGROUND_UNIFORMITY, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.GRAYSCALE_DENSITY, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.SATURATION, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.EXPRESSION, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.DARK_GLASSES, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.BLINK, (byte) 5);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.MOUTH_OPEN, (byte) 5);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.LOOKING_AWAY, (byte) 50);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.RED_EYE, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.FACE_DARKNESS, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.UNNATURAL_SKIN_TONE, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.WASHED_OUT, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.PIXELATION, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.SKIN_REFLECTION, (byte) 0);
            verificationClient.setIcaoWarningThreshold(NIcaoWarnings.GLASSES_REFLECTION, (byte) 50);

            int j = flowIndex + 37;
            stateIndex = j % 128;
            if (!(j % 2 == 0)) {
                // do nothing.
            }
        }
        int h = flowIndex + 5;
        stateIndex = h % 128;
        if (!(h % 2 == 0)) {
            // do nothing.
        }
    }

	/**
	 * Status of this instance's latest checkLiveness, null before the first check; it is stored
	 * even when the check does not succeed.
	 */
	private NStatus lastStatus;

	/**
	 * Returns lastStatus on either branch; the counter only decides which branch runs.
	 */
	public final NStatus getLastStatus(){
        int k = stateIndex + 105;
        flowIndex = k % 128;
        if ((k % 2 == 0 ? '4' : '\f') != '\f') {
            k = flowIndex + 107;
            stateIndex = k % 128;
            return lastStatus;
        }
        k = flowIndex + 107;
        stateIndex = k % 128;
        return lastStatus;
    }

	/**
	 * Performs liveness check on face.
	 *
	 * @return	true when the status of the check is NStatus.SUCCESS, otherwise false.
     * @throws FaceCaptureKYCException when the verification client fails.
	 */
    public final Boolean performLivenessCheck() throws FaceCaptureKYCException {
        // On every path that returns normally this value is overwritten, so the initial true never
        // reaches the caller.
        Boolean success = true;
        try {
            verificationClient.cancel();

            MyLog.i(decodeText("").intern(), decodeText("").intern() + verificationClient.getTimeout());
            MyLog.i(decodeText("").intern(), decodeText("").intern() + verificationClient.getLivenessBlinkTimeout());

            NCapturePreview preview = verificationClient.checkLiveness();
            // Stored before the success test, so getLastStatus also shows a failed status.
            this.lastStatus = preview.getStatus();

            MyLog.i(decodeText("").intern(), decodeText("").intern() + preview.getStatus());
            // Only NStatus.SUCCESS counts; any other status gives false rather than an exception.
            success = preview.getStatus() == NStatus.SUCCESS;

            if (success) {
                int j = flowIndex + 87;
                stateIndex = j % 128;
                if (!(j % 2 == 0)) {
                    // do nothing.
                }

                int h = flowIndex + 77;
                stateIndex = h % 128;
                if (!(h % 2 == 0)) {
                    // do nothing.
                }
            }
        } catch (NException e) {
            // Only NException is wrapped, with its message and code kept; other unchecked
            // exceptions pass through unchanged.
            throw new FaceCaptureKYCException(e.getMessage(),
                    e.getErrorCode());
        }
        return success;
    }

	/**
	 * 	Sets callback for capture preview event. Callback takes a single parameter -
	 * 	instance of CapturePreviewData. From this instance you can obtain face capture status
	 * 	(suggested actions and quality warnings), liveness status and other data.
	 *
	 * @param callback	callback that receives CapturePreviewData, may be null.
     */
	public final void setPreviewCallback(final CapturePreviewCallback callback) {
        // Replaces any earlier listener in the static field. Each event is wrapped in a new
        // CapturePreviewData and passed on only when callback is non-null, so a null callback
        // drops every event.
        previewListener = new NCapturePreviewListener() {
            @Override
            public final void capturePreview(NCapturePreviewEvent capturePreviewEvent) {
                CapturePreviewData captureData = new CapturePreviewData();
                captureData.setPreviewEvent(capturePreviewEvent);
                if ((callback != null ? '\f' : (char) 4) == '\f') {
                    callback.onCapturePreview(captureData);
                }
            }
        };
        // Registered on the shared client, so the listener stays active beyond this instance until
        // clearPreviewListener runs.
        verificationClient.setCapturePreviewListener(previewListener);
        int k = stateIndex + 55;
        flowIndex = k % 128;
        if (k % 2 != 0) {
            // Throws NullPointerException on an odd counter value
            ((FaceCaptureEngine) null).hashCode();
        }
    }

	/**
	 * Unregisters from the client only when a listener was set, then clears the static field
	 * either way.
	 */
	public static void clearPreviewListener(){
        int i = stateIndex + 57;
        flowIndex = i % 128;
        if (!(i % 2 == 0)) {
            // Throws NullPointerException on an odd counter value
            int length = ((Object[]) null).length;
            if ((previewListener != null ? 7 : 96) == 96) {
                // do nothing
            } else {
                verificationClient.setCapturePreviewListener(null);
            }
        } else {
            if (previewListener != null) {
                verificationClient.setCapturePreviewListener(null);
            }
        }
        previewListener = null;
        int h = flowIndex + 99;
        stateIndex = h % 128;
        if (h % 2 == 0) {
            //do nothing
        }
    }

    /**
     * Static, so the latest setPreviewCallback on any instance wins.
     */
    static private NCapturePreviewListener previewListener;

    /**
     * Builds its result by indexing encoderTXT with the bytes of text, an offset and tagKey. Which
     * loop runs depends on reSwapAllCharacters and on the parity of the counters.
     */
    static private String decodeText(final String text) {
        try {
            int h = flowIndex + 75;
            stateIndex = h % 128;
            byte[] textInByte = text.getBytes("");
            char[] key = encoderTXT;
            int tagKey = 271;
            // reSwapAllCharacters starts true and is never changed here, so this branch is the one
            // taken.
            if (reSwapAllCharacters) {
                h = flowIndex + 107;
                stateIndex = h % 128;
                int length = textInByte.length;
                char[] decodedChars = new char[length];
                int i = 0;
                while ((i < length ? 6 : 81) != 81) {
                    h = flowIndex + 9;
                    stateIndex = h % 128;
                    if ((h % 2 == 0 ? 'A' : 'N') != 'N') {
                        decodedChars[i] = (char) (key[textInByte[(length << 0) * i] + 21] / tagKey);
                        i += 86;
                    } else {
                        decodedChars[i] = (char) (key[textInByte[length - 1 - i] + 127] - tagKey);
                        i++;
                    }
                }
                return new String(decodedChars);
            }
            // Both remaining paths read a null array and fail
            if (!(forceReverseText)) {
                int[] textInByteInt = null;
                char[] decodedChars = new char[textInByteInt.length];
                for (int i = 0; i < textInByteInt.length; ++i) {
                    decodedChars[i] = (char) (key[(textInByteInt[((textInByteInt.length) - 1 - i)] - 127)] - tagKey);
                }
                return new String(decodedChars);
            }
            char[] textInChars = null;
            char[] decodedChars = new char[textInChars.length];
            for (int i = 0; i < textInChars.length; ++i) {
                decodedChars[i] = (char) (key[(textInChars[((textInChars.length) - 1 - i)] - 127)] - tagKey);
            }
            return new String(decodedChars);
        } catch (Throwable thrown) {
            // Any throwable raised above leaves through rethrow as it is, checked or not.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it cannot fail. The RuntimeException return type
        // only lets callers write throw rethrow(e); no value is ever returned.
        throw (T) thrown;
    }

    /**
     * Both flags start true and are only read in this class.
     */
    static private boolean forceReverseText = true;
    static private boolean reSwapAllCharacters = true;

    static private char[] encoderTXT = { };
}
