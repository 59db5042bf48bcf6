package com.pelnenor.face.verification.client;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pelnenor.face.verification.client.internal.BooleanByReference;
import com.pelnenor.face.verification.client.internal.HNObject;
import com.pelnenor.face.verification.client.internal.HNObjectByReference;
import com.pelnenor.face.verification.client.internal.NResult;
import com.pelnenor.face.verification.client.internal.NTypes;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIFunctionMapper;
import com.sun.jna.win32.W32APIOptions;
import com.sun.jna.win32.W32APITypeMapper;

import java.io.Closeable;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents Face ID capture and verification client. It allows to capture faces and
 * performs verification operations on these faces.
 */
public final class NFaceVerificationClient implements Closeable {

	/**
	 * Separator used in custom action sequence string
	 */
	public static final String CUSTOM_ACTION_STRING_SEPARATOR =",";
	/**
	 * Empty string in custom action sequence string
	 */
	public static final String CUSTOM_ACTION_STRING_EMPTY =" ";
	/**
	 * String constant used to represent Blink challenge in custom action sequence string
	 */
	public static final String CUSTOM_ACTION_STRING_BLINK ="blink";
	/**
	 * String constant used to represent Turn Left challenge in custom action sequence string
	 */
	public static final String CUSTOM_ACTION_STRING_TURN_LEFT ="turnLeft";
	/**
	 * String constant used to represent Turn Right challenge in custom action sequence string
	 */
	public static final String CUSTOM_ACTION_STRING_TURN_RIGHT ="turnRight";
	/**
	 * String constant used to represent Turn Up challenge in custom action sequence string
	 */
	public static final String CUSTOM_ACTION_STRING_TURN_UP ="turnUp";
	/**
	 * String constant used to represent Turn Down challenge in custom action sequence string
	 */
	public static final String CUSTOM_ACTION_STRING_TURN_DOWN ="turnDown";
	/**
	 * String constant used to represent Keep Still challenge in custom action sequence string
	 */
	public static final String CUSTOM_ACTION_STRING_KEEP_STILL ="keepStill";
	/**
	 * String constant used to represent Turn With Targets challenge in custom action sequence string
	 */
	public static final String CUSTOM_ACTION_STRING_TURN_WITH_TARGETS ="turnWithTargets";
	/**
	 * Same library name the JNI helper loads, so the JNA bindings and the JNI entry points resolve
	 * against one native library.
	 */
	public final static String DLL_NAME="fid";
	public static final NativeLibrary NATIVE_LIBRARY;
	/**
	 * Read on every preview callback, so a listener set or cleared here takes effect from the next
	 * preview event; null means previews are dropped.
	 */
	private volatile NCapturePreviewListener listener = null;

	/**
	 * Interface to handle [NCapturePreviewListener] from native library
	 */
	private final NFaceVerificationClientCapturePreviewCallback capturePreviewCallback = new NFaceVerificationClientCapturePreviewCallback() {
		@Override
		public int invoke(HNObject hEventInfo, Pointer userParam) {
			// Nothing may propagate out of invoke into native code, so every Throwable is caught
			// and turned into an error code.
			try {
				// With no listener the event is ignored and still reported as success.
				NCapturePreviewListener current = listener;
				if (current != null) {
					NCapturePreview eventInfo = new NCapturePreview(hEventInfo);
					current.capturePreview(new NCapturePreviewEvent(eventInfo));
				}
				// Zero signals success to the native caller; any other value comes from
				// NResult.setLastError.
				return 0;
			} catch (Throwable e) {
				// Records the exception so it can be reported as this callback's failure code.
				return NResult.setLastError(e);
			}
		}
	};

	/**
	 * [NFaceVerificationCameraContoller] for handling camera I/O
	 */
	private NFaceVerificationCameraContoller controller;

	/**
	 * JNA callback signature for capture previews: the event-info handle and the user parameter,
	 * which is registered as null here.
	 */
	private interface NFaceVerificationClientCapturePreviewCallback extends Callback {
		int invoke(HNObject hEventInfo, Pointer userParam);
	}

	/**
	 * True only on Windows. It selects wide strings for the bindings and for the buffer built in
	 * setCurrentCamera.
	 */
	static final boolean WCHAR_API;
	static  Map<String, Object> API_OPTIONS;
	static {
		try {
			// Platform is evaluated once, so the string mapping stays fixed for the life of the
			// class.
			WCHAR_API  = Platform.isWindows();
			if (WCHAR_API) {
				API_OPTIONS = new HashMap<String, Object>() {
					{
						// The Unicode mappers pass Java strings as wide strings and map function
						// names to their wide variants.
						put("type-mapper", W32APITypeMapper.UNICODE);
						put("function-mapper", W32APIFunctionMapper.UNICODE);
					}
				};
				// The calling-convention option is set only for 32-bit Windows; 64-bit Windows and
				// other platforms keep JNA's default.
				if (!Platform.is64Bit()) {
					API_OPTIONS.put(Library.OPTION_CALLING_CONVENTION, StdCallLibrary.STDCALL_CONVENTION);
				}
			} else {
				// Off Windows the ASCII option set is used, so strings cross as narrow byte
				// strings.
				API_OPTIONS = W32APIOptions.ASCII_OPTIONS;
			}
			// Must load before Native.register, which binds the native methods below to this
			// library instance.
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, API_OPTIONS);
			// Binds every static native method of this class by name; a missing symbol fails here
			// instead of at first call.
			Native.register(NFaceVerificationClient.class, NATIVE_LIBRARY);
		} catch (Throwable th) {
			// Any load or bind failure makes the class unusable; later uses then fail with
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(th);
		}
	}

	/**
	 * Checked by setContext; a missing permission there is not reported to the caller.
	 */
	private static final String[] REQUIRED_PERMISSIONS;

	static {
		REQUIRED_PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.INTERNET};
	}

	protected static void checkPermission(String permission) {
		// The NullPointerException message names "value", not "permission".
		if (permission == null) throw new NullPointerException("value");

		// Needs a context already set through setContext; denial raises SecurityException with the
		// permission name in the message.
		if (getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED)
			throw new SecurityException(String.format("%s permission is denied", permission));
	}

	/**
	 * Constructs Face ID client
	 *
	 * @param password password passed to the native library on initialization
	 */
	public NFaceVerificationClient(char[] password) {

		// The length is the char count of the password array, not a byte count. Native
		// initialization comes first because every later call in this constructor depends on it.
		NResult.check(NFaceVerificationClientInitialize(NTypes.stringToPointer(password), password.length));
		try {
			// Registers the field-held callback, which keeps the JNA callback reachable while native
			// code may still call it.
			NResult.check(NFaceVerificationClientSetCapturePreviewCallback(capturePreviewCallback, null));
			// The controller supplies the camera procs; they are registered before the camera list
			// is updated, so the update can use them.
			controller = new NFaceVerificationCameraContoller();
			/* Set Android camera control functions */
			NResult.check(NFaceVerificationClientSetStopCapturingProc(controller.pStopCapturingProc));
			NResult.check(NFaceVerificationClientSetStartCapturingProc(controller.pStartCapturingProc));
			NResult.check(NFaceVerificationClientSetGetFrameProc(controller.pGetFrameProc));
			NResult.check(NFaceVerificationClientSetGetCameraNamesProc(controller.pGetCameraNamesProc));
			/* Acquire list of available cameras */
			NResult.check(NFaceVerificationClientUpdateAndroidCameraList());
		} catch (Throwable e) {
			// After a successful Initialize, any failure uninitializes the native side before the
			// original error is rethrown.
			dispose();
			throw e;
		}
	}

	@Override
	public final void close() throws IOException {
		dispose();
	}

	private void dispose() {
		// Throws if the native uninitialize reports an error code.
		NResult.check(NFaceVerificationClientUninitialize());
	}

	/**
	 * Gets the current Android application context.
	 *
	 * @return The current Android application context.
	 */
	public static Context getContext() {
		return NFaceVerificationClientJNI.getContext();
	}

	/**
	 * Sets current Android application context.
	 *
	 * @param context current Android application context
	 */
	public static void setContext(Context context) {
		// Throws NullPointerException on a null context before anything reaches native code. The
		// context is stored first because checkPermission reads it back through getContext.
		NFaceVerificationClientJNI.setContext(context, context.getAssets());
		// Each failed check is swallowed, so setContext succeeds even when CAMERA or INTERNET is
		// denied.
		for (String permission : REQUIRED_PERMISSIONS) {
			try {
				checkPermission(permission);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Starts creating template object.
	 *
	 * @return object representing template creation operation
	 */
	public final NOperationResult createTemplate() {
		HNObjectByReference rValue;
		// The native side fills the out-reference with an operation handle, which NOperationResult
		// wraps.
		NResult.check(NFaceVerificationClientCreateTemplate(rValue = new HNObjectByReference()));
		return new NOperationResult(rValue.getValue());
	}

	/**
	 * Starts importing <code>NTemplate</code>.
	 *
	 * @param nTemplateBuffer array of bytes containing valid <code>NTemplate</code>
	 * @return object representing template creation operation
	 */
	public final NOperationResult importNTemplate(byte[] nTemplateBuffer) {
		HNObjectByReference rValue = new HNObjectByReference();
		// A null array throws NullPointerException from ByteBuffer.wrap. The whole array is passed
		// with its length in bytes.
		NResult.check(NFaceVerificationClientImportNTemplate(ByteBuffer.wrap(nTemplateBuffer), nTemplateBuffer.length, rValue));
		return new NOperationResult(rValue.getValue());
	}

	/**
	 * Starts importing an image.
	 *
	 * @param imageBuffer array of bytes containing valid supported image
	 * @return object representing template creation operation
	 */
	public final NOperationResult importImage(byte[] imageBuffer) {
		HNObjectByReference rValue = new HNObjectByReference();
		NResult.check(NFaceVerificationClientImportImage(ByteBuffer.wrap(imageBuffer), imageBuffer.length, rValue));
		return new NOperationResult(rValue.getValue());
	}

	/**
	 * Starts creating a template and checking for liveness.
	 *
	 * @return object representing template creation operation
	 */
	public final NOperationResult checkLiveness() {
		HNObjectByReference rValue;
		NResult.check(NFaceVerificationClientCheckLiveness(rValue = new HNObjectByReference()));
		return new NOperationResult(rValue.getValue());
	}

	/**
	 * Starts verification operation on this template.
	 *
	 * @param fvTemplate array of bytes containing flat Face ID template
	 * @return object representing verification operation
	 */
	public final NOperationResult verify(byte[] fvTemplate) {
		// Explicit checks give a NullPointerException naming the argument instead of failing
		// inside ByteBuffer.wrap.
		if (fvTemplate == null)
			throw new NullPointerException("fvTemplate");

		HNObjectByReference rValue = new HNObjectByReference();
		NResult.check(NFaceVerificationClientVerify(ByteBuffer.wrap(fvTemplate), fvTemplate.length, rValue));
		return new NOperationResult(rValue.getValue());
	}

	/**
	 * Starts verification operation on both given templates.
	 *
	 * @param fvTemplate array of bytes containing flat Face ID template
	 * @param nTemplate  array of bytes containing flat <code>NTemplate</code>
	 * @return object representing verification operation
	 */
	public final NOperationResult verify(byte[] fvTemplate, byte[] nTemplate) {
		if (fvTemplate == null)
			throw new NullPointerException("fvTemplate");
		if (nTemplate == null)
			throw new NullPointerException("nTemplate");

		HNObjectByReference rValue = new HNObjectByReference();
		// Each buffer is paired with its own byte length; the two templates are passed in the
		// order fvTemplate, then nTemplate.
		NResult.check(NFaceVerificationClientVerifyAgainstNTemplate(ByteBuffer.wrap(fvTemplate), fvTemplate.length,
				ByteBuffer.wrap(nTemplate), nTemplate.length, rValue));
		return new NOperationResult(rValue.getValue());
	}


	/**
	 * Cancels current work.
	 */
	public final void cancel() {

		NResult.check(NFaceVerificationClientCancel());
	}

	/**
	 * Forces the current operation.
	 */
	public final void force() {
		NResult.check(NFaceVerificationClientForce());
	}

	/**
	 * Gets the native library revision number.
	 *
	 * @return specific library revision
	 */
	@Deprecated
	public static int getNativeRevision()  {
		IntByReference rValue;
		NResult.check(NFaceVerificationClientGetNativeRevision(rValue = new IntByReference()));
		return rValue.getValue();
	}

	/**
	 * Gets the native library revision string.
	 *
	 * @return specific library revision string
	 */
	public static  String getNativeRevisionString() {
		PointerByReference rPointer = new PointerByReference();
		// The returned length is discarded; the string is rebuilt from the pointer alone.
		NResult.check(NFaceVerificationClientGetNativeRevisionString(rPointer, new IntByReference()));
		return NResult.pointerByRefToString(rPointer);
	}

	/**
	 * Determines whether SDK logging is enabled.
	 */
	public static boolean getEnableLogging() {
		return NFaceVerificationClientGetEnableLogging();
	}

	public static void setEnableLogging(boolean value) {
		NFaceVerificationClientSetEnableLogging(value);
	}

	/**
	 * Migrates the database at the specified path to format used in this version.
	 *
	 * @param dbPath                   The path and filename for database to migrate.
	 * @param dbPassword               Password to access the database.
	 * @param databaseIntegrityPassword Password to access the database integrity file.
	 * @return Description of migrated data.
	 */
	public static byte[] migrate(String dbPath,
								 char[] dbPassword,
								 char[] databaseIntegrityPassword) {

		// The lengths passed below are Java char counts, not encoded byte counts.
		Pointer dbPathPointer = NTypes.stringToPointer(dbPath);
		Pointer dbPasswordPointer = NTypes.stringToPointer(dbPassword);
		Pointer databaseIntegrityPasswordPointer = NTypes.stringToPointer(databaseIntegrityPassword);
		PointerByReference rPointer = new PointerByReference();
		IntByReference rLength = new IntByReference();
		NResult.check(NFaceVerificationClientMigration(dbPathPointer, dbPath.length(),
				dbPasswordPointer, dbPassword.length,
				databaseIntegrityPasswordPointer, databaseIntegrityPassword.length,
				rPointer, rLength));

		// The returned array has exactly the byte length the native call reports.
		return NResult.pointerByRefToByteArray(rPointer, rLength.getValue());
	}

	/**
	 * Gets the quality threshold for extracting face. Faces with quality lower than quality
	 * threshold will be ignored.
	 *
	 * @return image quality threshold value
	 */
	public final byte getQualityThreshold() {
		ByteByReference rValue;
		// Java bytes are signed, so a native value above 127 reads back negative; for example, 200
		// is returned as -56. The same applies to the other byte thresholds.
		NResult.check(NFaceVerificationClientGetQualityThreshold(rValue = new ByteByReference()));
		return rValue.getValue();
	}

	/**
	 * Sets the quality threshold for extracting face. Faces with quality lower than quality
	 * threshold will be ignored.
	 *
	 * @param threshold image quality threshold value
	 */
	public final void setQualityThreshold(byte threshold) {
		NResult.check(NFaceVerificationClientSetQualityThreshold(threshold));
	}


	/**
	 * Gets the threshold for matching.
	 *
	 * @return image matching threshold value
	 */
	public final int getMatchingThreshold() {
		IntByReference rValue;
		NResult.check(NFaceVerificationClientGetMatchingThreshold(rValue = new IntByReference()));
		return rValue.getValue();
	}

	/**
	 * Sets the threshold for matching.
	 *
	 * @param threshold image matching threshold value
	 */
	public final void setMatchingThreshold(int threshold) {
		NResult.check(NFaceVerificationClientSetMatchingThreshold(threshold));
	}


	/**
	 * Gets the threshold for liveness detection check.
	 *
	 * @return liveness threshold value
	 */
	public final byte getLivenessThreshold() {
		ByteByReference rValue;
		NResult.check(NFaceVerificationClientGetLivenessThreshold(rValue = new ByteByReference()));
		return rValue.getValue();
	}

	/**
	 * Sets the threshold for liveness detection check.
	 *
	 * @param threshold liveness threshold value
	 */
	public final void setLivenessThreshold(byte threshold) {
		NResult.check(NFaceVerificationClientSetLivenessThreshold(threshold));
	}

	/**
	 * Gets the enrollment timeout.
	 */
	public final int getTimeout() {
		IntByReference rValue;
		NResult.check(NFaceVerificationClientGetTimeout(rValue = new IntByReference()));
		return rValue.getValue();
	}

	/**
	 * Sets the enrollment timeout.
	 *
	 * @param timeout timeout value
	 */
	public final void setTimeout(int timeout) {
		NResult.check(NFaceVerificationClientSetTimeout(timeout));
	}


	/**
	 * Determines how liveness check is being performed.
	 */
	public final NLivenessMode getLivenessMode() {
		IntByReference rValue;
		NResult.check(NFaceVerificationClientGetLivenessMode(rValue = new IntByReference()));
		// Converts the native integer code to the enum through NLivenessMode.get.
		return NLivenessMode.get(rValue.getValue());
	}

	/**
	 * Determines how liveness check is being performed.
	 */
	public final void setLivenessMode(NLivenessMode mode) {
		// A null mode throws NullPointerException before the native call.
		NResult.check(NFaceVerificationClientSetLivenessMode(mode.getValue()));
	}


	/**
	 * Determines whether a check for ICAO compliance is enabled.
	 */
	public final void setCheckIcaoCompliance(boolean check) {
		NResult.check(NFaceVerificationClientSetCheckIcaoCompliance(check));
	}

	/**
	 * Determines whether a check for ICAO compliance is enabled.
	 */
	public final boolean getCheckIcaoCompliance() {
		BooleanByReference rValue;
		NResult.check(NFaceVerificationClientGetCheckIcaoCompliance(rValue = new BooleanByReference()));
		return rValue.getValue();
	}


	/**
	 * Determines whether manual capturing is used.
	 */
	public final boolean getUseManualExtraction() {
		BooleanByReference rValue;
		NResult.check(NFaceVerificationClientGetUseManualCapturing(rValue = new BooleanByReference()));
		return rValue.getValue();
	}

	/**
	 * Determines whether manual capturing is used.
	 */
	public final void setUseManualExtraction(boolean value) {
		NResult.check(NFaceVerificationClientSetUseManualCapturing(value));
	}

	/**
	 * Gets the liveness blink timeout.
	 */
	public final int getLivenessBlinkTimeout() {
		IntByReference rValue;
		NResult.check(NFaceVerificationClientGetLivenessBlinkTimeout(rValue = new IntByReference()));
		return rValue.getValue();
	}

	/**
	 * Sets the liveness blink timeout.
	 */
	public final void setLivenessBlinkTimeout(int blinkTimeout) {
		NResult.check(NFaceVerificationClientSetLivenessBlinkTimeout(blinkTimeout));
	}

	/**
	 * Gets custom action sequence challenge used during liveness detection process.
	 * <p>
	 * The action strings are separated by comma.
	 * </p>
	 * <p>
	 * Action strings are:
	 * </p>
	 * <ul>
	 * <li><b>blink</b> - Expecting a blink action.</li>
	 * <li><b>turnLeft</b> - Expecting the subject to turn his/her head to the left.</li>
	 * <li><b>turnRight</b> - Expecting the subject to turn his/her head to the right.</li>
	 * <li><b>turnUp</b> - Expecting the subject to turn his/her head up.</li>
	 * <li><b>turnDown</b> - Expecting the subject to turn his/her head down.</li>
	 * <li><b>keepStill</b> - Expecting the subject to keep his/her head still.</li>
	 * <li><b>turnWithTargets</b> - Expecting the subject to follow targets.</li>
	 * </ul>
	 * Sample using:
	 * <ul>
	 * <li><code>livenessCustomActionSequence</code> = <code>" "</code> (string with space) - empty
	 * challenge sequence.</li>
	 * <li><code>livenessCustomActionSequence</code> = <code>"blink"</code> - blink challenge only.</li>
	 * <li><code>livenessCustomActionSequence</code> = <code>"blink,blink"</code> - two blinks.</li>
	 * <li><code>livenessCustomActionSequence</code> = <code>"turnUp,turnDown"</code> - subject will be
	 * prompted to turn head up and head down.</li>
	 * </ul>
	 */
	public final String getLivenessCustomActionSequence() {
		PointerByReference rPointer = new PointerByReference();
		NResult.check(NFaceVerificationClientGetLivenessCustomActionSequence(rPointer, new IntByReference()));

		return NResult.pointerByRefToString(rPointer);
	}

	/**
	 * Sets custom action sequence challenge used during liveness detection process.
	 * <p>
	 * The action strings are separated by comma.
	 * </p>
	 * <p>
	 * Action strings are:
	 * </p>
	 * <ul>
	 * <li><b>blink</b> - Expecting a blink action.</li>
	 * <li><b>turnLeft</b> - Expecting the subject to turn his/her head to the left.</li>
	 * <li><b>turnRight</b> - Expecting the subject to turn his/her head to the right.</li>
	 * <li><b>turnUp</b> - Expecting the subject to turn his/her head up.</li>
	 * <li><b>turnDown</b> - Expecting the subject to turn his/her head down.</li>
	 * <li><b>keepStill</b> - Expecting the subject to keep his/her head still.</li>
	 * <li><b>turnWithTargets</b> - Expecting the subject to follow targets.</li>
	 * </ul>
	 * Sample using:
	 * <ul>
	 * <li><code>livenessCustomActionSequence</code> = <code>" "</code> (string with space) - empty
	 * challenge sequence.</li>
	 * <li><code>livenessCustomActionSequence</code> = <code>"blink"</code> - blink challenge only.</li>
	 * <li><code>livenessCustomActionSequence</code> = <code>"blink,blink"</code> - two blinks.</li>
	 * <li><code>livenessCustomActionSequence</code> = <code>"turnUp,turnDown"</code> - subject will be
	 * prompted to turn head up and head down.</li>
	 * </ul>
	 */
	public final void setLivenessCustomActionSequence(String sequence) {
		// The length is the char count; for example, "turnUp,turnDown" passes 15. An empty
		// sequence is written as CUSTOM_ACTION_STRING_EMPTY (a single space), not as "".
		NResult.check(NFaceVerificationClientSetLivenessCustomActionSequence(NTypes.stringToPointer(sequence), sequence.length()));
	}

	/**
	 * Gets value indicating whether separate challenges should be used for left and right eye
	 * to check blink.
	 *
	 * @return flag value indicating whether to use separate challenge for left and right eye
	 */
	public final boolean getLivenessUseSeparateBlink() {
		BooleanByReference rValue;

		NResult.check(NFaceVerificationClientGetLivenessUseSeparateBlink(rValue = new BooleanByReference()));
		return rValue.getValue();
	}

	/**
	 * Sets value indicating whether separate challenges should be used for left and right eye
	 * to check blink.
	 *
	 * @param value flag value indicating whether to use separate challenge for left and right eye
	 */
	public final void setLivenessUseSeparateBlink(boolean value) {
		NResult.check(NFaceVerificationClientSetLivenessUseSeparateBlink(value));
	}
	/**
	 * Gets threshold used for separate blink detection.
	 *
	 * @return blink detection threshold
	 */
	public final float getLivenessSeparateBlinkThreshold() {
		FloatByReference rValue;

		NResult.check(NFaceVerificationClientGetLivenessSeparateBlinkThreshold(rValue = new FloatByReference()));
		return rValue.getValue();
	}

	/**
	 * Sets threshold used for separate blink detection.
	 *
	 * @param value blink detection threshold
	 */
	public final void setLivenessSeparateBlinkThreshold(float value) {
		NResult.check(NFaceVerificationClientSetLivenessSeparateBlinkThreshold(value));
	}


	/**
	 * Gets blink detection hysteresis.
	 */
	public final float getLivenessSeparateBlinkHysteresis() {
		FloatByReference rValue;

		NResult.check(NFaceVerificationClientGetLivenessSeparateBlinkHysteresis(rValue = new FloatByReference()));
		return rValue.getValue();
	}

	/**
	 * Sets blink detection hysteresis.
	 *
	 * @param value blink detection hysteresis
	 */
	public final void setLivenessSeparateBlinkHysteresis(float value) {

		NResult.check(NFaceVerificationClientSetLivenessSeparateBlinkHysteresis(value));
	}

	/**
	 * Gets the warning threshold for provided warning type.
	 *
	 * @param warning type of the ICAO warning
	 * @return threshold value for given warning
	 */
	public final byte getIcaoWarningThreshold(NIcaoWarnings warning) {
		ByteByReference rValue = new ByteByReference();

		NResult.check(NFaceVerificationClientGetIcaoWarningThreshold(warning.getValue(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets the warning threshold for provided warning type.
	 *
	 * @param warning type of the ICAO warning to configure
	 * @param value   threshold value for given warning
	 */
	public final void setIcaoWarningThreshold(NIcaoWarnings warning, byte value) {
		NResult.check(NFaceVerificationClientSetIcaoWarningThreshold(warning.getValue(), value));
	}

	/**
	 * Determines whether multiple faces on image are disallowed.
	 *
	 * @return flag value indicating whether multiple faces are disallowed
	 */
	public final boolean getDisallowMultipleFaces() {
		BooleanByReference rValue;

		NResult.check(NFaceVerificationClientGetDisallowMultipleFaces(rValue = new BooleanByReference()));
		return rValue.getValue();
	}

	/**
	 * Determines whether multiple faces on image are disallowed.
	 *
	 * @param value flag value indicating whether multiple faces are disallowed
	 */
	public final void setDisallowMultipleFaces(boolean value) {
		NResult.check(NFaceVerificationClientSetDisallowMultipleFaces(value));
	}

	/**
	 * Gets value indicating whether images are extracted from separate frames.
	 *
	 * @return If true, images are extracted from separate frames
	 */
	public final boolean getExtractSeparateFrames() {
		BooleanByReference rValue;

		NResult.check(NFaceVerificationClientGetExtractSeparateFrames(rValue = new BooleanByReference()));
		return rValue.getValue();
	}

	/**
	 * Sets value indicating whether images are extracted from separate frames.
	 *
	 * @param value If true, images are extracted from separate frames
	 */
	public final void setExtractSeparateFrames(boolean value) {
		NResult.check(NFaceVerificationClientSetExtractSeparateFrames(value));
	}

	/**
	 * Gets the name of the currently selected camera to be used for capturing subject faces.
	 */
	public final String getCurrentCamera() {
		PointerByReference rPointer = new PointerByReference();
		NResult.check(NFaceVerificationClientGetCurrentCamera(rPointer, new IntByReference()));

		return NResult.pointerByRefToString(rPointer);
	}

	/**
	 * Sets the name of the currently selected camera to be used for capturing subject faces.
	 */
	public final void setCurrentCamera(String name) {
		Pointer pointer;
		// Adds one slot for the terminator. For example, "Front" gives len 6, which on Windows
		// allocates 6 * WCHAR_SIZE bytes.
		int len = name.length() + 1;
		if (WCHAR_API) {
			// setWideString writes the terminating wide NUL, which is why len includes it.
			pointer = new Memory(Native.WCHAR_SIZE * len);
			pointer.setWideString(0, name);
		} else {
			// Native.toByteArray encodes with JNA's default encoding and appends a NUL, so
			// data.length can differ from the char count for non-ASCII names.
			byte[] data = Native.toByteArray(name);
			pointer = new Memory(data.length);
			pointer.write(0, data, 0, data.length);
		}
		// The terminator is excluded from the length, so "Front" passes 5.
		NResult.check(NFaceVerificationClientSetCurrentCamera(pointer, len - 1));
	}

	/**
	 * Gets the list of names identifying available cameras.
	 */
	public final String[] getAvailableCameraNames() {
		IntByReference rCount;
		NResult.check(NFaceVerificationClientGetAvailableCameraCount(rCount = new IntByReference()));

		// A count of zero yields an empty array and no further native calls.
		String[] cameras = new String[rCount.getValue()];

		// Indices run from 0 to count - 1, using the count read once above.
		for (int i = 0; i < rCount.getValue(); i++) {
			PointerByReference rPointer = new PointerByReference();
			NResult.check(NFaceVerificationClientGetAvailableCamera(i, rPointer, new IntByReference()));
			cameras[i] = NResult.pointerByRefToString(rPointer);
		}
		return cameras;
	}

	/**
	 * Current video format of the current camera.
	 */
	public final NVideoFormat getCurrentVideoFormat() {
		// The format is looked up for whichever camera is current at the time of the call, so
		// changing the camera changes what these methods address.
		return controller.getCurrentVideoFormat(getCurrentCamera());
	}

	/**
	 * Current video format of the current camera.
	 */
	public final void setCurrentVideoFormat(NVideoFormat format) {
		controller.setCurrentVideoFormat(getCurrentCamera(), format);
	}

	/**
	 * Gets available video formats of the current camera.
	 *
	 * @return list of formats supported by the current camera
	 */
	public final NVideoFormat[] getAvailableVideoFormats() {
		return controller.getVideoFormats(getCurrentCamera());
	}

	/**
	 * Sets the listener to receive notifications about capture video preview events.
	 *
	 * @param listener the listener that will receive capture video preview events, or <code>null</code>
	 *                 to remove listener.
	 */
	public final void setCapturePreviewListener(NCapturePreviewListener listener) {
		// Pass null to stop delivery; the callback then returns success without building an event.
		this.listener = listener;
	}

	/**
	 * Bound by Native.register. The int results are status codes, each passed to NResult.check by
	 * its caller.
	 */
	private static native int NFaceVerificationClientCancel();

	private static native int NFaceVerificationClientCheckLiveness(HNObjectByReference hOperation);

	private static native int NFaceVerificationClientCreateTemplate(HNObjectByReference hOperation);

	private static native int NFaceVerificationClientFinishOperation(Buffer buffer, int bufferLength, HNObjectByReference hOperation);

	private static native int NFaceVerificationClientForce();

	private static native int NFaceVerificationClientGetAvailableCamera(int index, PointerByReference pValue,
			IntByReference pLength);

	private static native int NFaceVerificationClientGetAvailableCameraCount(IntByReference pValue);

	private static native int NFaceVerificationClientGetAvailableVideoFormats(PointerByReference pValue, IntByReference pCount);

	private static native int NFaceVerificationClientGetCheckIcaoCompliance(BooleanByReference pValue);

	private static native int NFaceVerificationClientGetCurrentCamera(PointerByReference pValue, IntByReference pLength);

	private static native int NFaceVerificationClientGetCurrentVideoFormat(HNObjectByReference hValue);

	private static native int NFaceVerificationClientGetDisallowMultipleFaces(BooleanByReference pValue);

	private static native boolean NFaceVerificationClientGetEnableLogging();

	private static native int NFaceVerificationClientGetExtractSeparateFrames(BooleanByReference pValue);

	private static native int NFaceVerificationClientGetIcaoWarningThreshold(int warning, ByteByReference pValue);

	private static native int NFaceVerificationClientGetLivenessBlinkTimeout(IntByReference pValue);

	private static native int NFaceVerificationClientGetLivenessCustomActionSequence(PointerByReference pValue,
			IntByReference pLength);

	private static native int NFaceVerificationClientGetLivenessMode(IntByReference pValue);

	private static native int NFaceVerificationClientGetLivenessSeparateBlinkHysteresis(FloatByReference pValue);

	private static native int NFaceVerificationClientGetLivenessSeparateBlinkThreshold(FloatByReference pValue);

	private static native int NFaceVerificationClientGetLivenessThreshold(ByteByReference pValue);

	private static native int NFaceVerificationClientGetLivenessUseSeparateBlink(BooleanByReference pValue);

	private static native int NFaceVerificationClientGetMatchingThreshold(IntByReference pValue);

	private static native int NFaceVerificationClientGetNativeRevision(IntByReference pValue);

	private static native int NFaceVerificationClientGetNativeRevisionString(PointerByReference pValue, IntByReference pLength);

	private static native int NFaceVerificationClientGetQualityThreshold(ByteByReference pValue);

	private static native int NFaceVerificationClientGetTimeout(IntByReference pValue);

	private static native int NFaceVerificationClientGetUseManualCapturing(BooleanByReference pValue);

	private static native int NFaceVerificationClientImportImage(Buffer buffer, int bufferLength, HNObjectByReference hOperation);

	private static native int NFaceVerificationClientImportNTemplate(Buffer buffer, int bufferLength, HNObjectByReference hOperation);

	private static native int NFaceVerificationClientInitialize(int value);

	private static native int NFaceVerificationClientInitialize(Pointer password, int passwordLength);

	private static native int NFaceVerificationClientMigration(Pointer dbPath, int dbPathLength, Pointer dbPassword, int dbPasswordLength,
			Pointer integrityPassword, int integrityPasswordLength, PointerByReference pValue, IntByReference pLength);

	private static native int NFaceVerificationClientSetCapturePreviewCallback(Callback callback, Pointer userParam);

	private static native int NFaceVerificationClientSetCheckIcaoCompliance(boolean value);

	private static native int NFaceVerificationClientSetCurrentCamera(Pointer name, int nameLength);

	private static native int NFaceVerificationClientSetCurrentVideoFormatByValues(int value1, int value2, int value3, int value4,
			int value5);

	private static native int NFaceVerificationClientSetDisallowMultipleFaces(boolean value);

	private static native void NFaceVerificationClientSetEnableLogging(boolean value);

	private static native int NFaceVerificationClientSetExtractSeparateFrames(boolean value);

	private static native int NFaceVerificationClientSetGetCameraNamesProc(Pointer proc);

	private static native int NFaceVerificationClientSetGetFrameProc(Pointer proc);

	private static native int NFaceVerificationClientSetIcaoWarningThreshold(int warning, byte value);

	private static native int NFaceVerificationClientSetLivenessBlinkTimeout(int value);

	private static native int NFaceVerificationClientSetLivenessCustomActionSequence(Pointer sequence, int sequenceLength);

	private static native int NFaceVerificationClientSetLivenessMode(int value);

	private static native int NFaceVerificationClientSetLivenessSeparateBlinkHysteresis(float value);

	private static native int NFaceVerificationClientSetLivenessSeparateBlinkThreshold(float value);

	private static native int NFaceVerificationClientSetLivenessThreshold(byte value);

	private static native int NFaceVerificationClientSetLivenessUseSeparateBlink(boolean value);

	private static native int NFaceVerificationClientSetMatchingThreshold(int value);

	private static native int NFaceVerificationClientSetQualityThreshold(byte value);

	private static native int NFaceVerificationClientSetStartCapturingProc(Pointer proc);

	private static native int NFaceVerificationClientSetStopCapturingProc(Pointer proc);

	private static native int NFaceVerificationClientSetTimeout(int value);

	private static native int NFaceVerificationClientSetUseManualCapturing(boolean value);

	private static native int NFaceVerificationClientStartCheckLiveness(PointerByReference pValue, IntByReference pLength);

	private static native int NFaceVerificationClientStartCreateTemplate(PointerByReference pValue, IntByReference pLength);

	private static native int NFaceVerificationClientStartImportImage(Buffer buffer, int bufferLength, PointerByReference pValue,
			IntByReference pLength);

	private static native int NFaceVerificationClientStartImportNTemplate(Buffer buffer, int bufferLength, PointerByReference pValue,
			IntByReference pLength);

	private static native int NFaceVerificationClientUninitialize();

	private static native int NFaceVerificationClientUpdateAndroidCameraList();

	private static native int NFaceVerificationClientVerify(Buffer buffer, int bufferLength, HNObjectByReference hOperation);

	private static native int NFaceVerificationClientVerifyAgainstNTemplate(Buffer fvTemplate, int fvTemplateLength, Buffer nTemplate,
			int nTemplateLength, HNObjectByReference hOperation);

}
