package util.platform;

/**
 * Native library bridge used by the licensing code.
 *
 * This class manages the loading of native code and provides JNI bindings for:
 * - Device fingerprint generation
 * - Native initialization with device context
 * - A native routine run before each license validation
 */
public class idv_sl {

	static {
		// Only load on ARM architectures
		String arch = System.getProperty("os.arch");
		// "os.arch" may be null. Both "aarch64" and names like "armv7l" match these prefixes.
		final boolean isArm = arch != null && (arch.startsWith("aarch") || arch.startsWith("arm"));

		// On any other architecture the library stays unloaded, so calling gf, it or vl there
		// fails with UnsatisfiedLinkError.
		if (isArm) {
			System.loadLibrary("fid");
		}
	}

	/**
	 * Check if system architecture is ARM
	 */
	public static boolean isArm() {
		// Must match the test in the static block, so callers can tell beforehand whether the
		// native methods are usable.
		String arch = System.getProperty("os.arch");
		return arch != null && (arch.startsWith("aarch") || arch.startsWith("arm"));
	}

	/**
	 * Generate device fingerprint
	 * @param buffer Buffer receiving the fingerprint
	 * @return 0 on success
	 */
	public static native int gf(byte[] buffer);

	/**
	 * Initialize the native library with device context
	 * @param path Application files directory path
	 * @param androidId Android device ID
	 * @param deviceModel Device model name
	 * @return 0 on success
	 */
	public static native int it(String path, String androidId, String deviceModel);

	/**
	 * Native routine invoked at the start of license validation
	 */
	public static native void vl();
}
