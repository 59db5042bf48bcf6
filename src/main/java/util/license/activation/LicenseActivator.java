package util.license.activation;

import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import util.platform.idv_sl;
import util.ek.security.SecurityUtils;
import util.license.config.ActivationCallback;
import util.license.config.LicenseConfig;
import util.license.error.LicenseConfigException;
import util.license.error.LicenseException;
import util.license.error.LicenseRuntimeException;

/**
 * Activates a license for a product
 *
 * Use an instance of class {@link LicenseConfig} to initiate this service.
 * Call {@link #activate(LicenseConfig, ActivationCallback)}
 *
 * @see ActivationCallback
 * @see LicenseConfig
 */

public final class LicenseActivator {
	/**
	 * Static, so the native init runs once per process. It stays false if init fails, so the next
	 * construction retries.
	 */
	private static boolean initialized = false;
	public LicenseActivator() {
		if (!initialized) {
			int status = idv_sl.it(
				SecurityUtils.getContext().getFilesDir().getAbsolutePath(),
				Settings.Secure.getString(SecurityUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID),
				Build.MODEL
			);
			// A nonzero status aborts construction with an unchecked exception, leaving
			// initialized false.
			if (status != 0)
				throw new LicenseRuntimeException("Internal error in license");
			initialized = true;
		}
	}

	/**
	 * Starts a license activation AsyncTask for request sent to licensing server
	 * @param config license configuration (product key, server url)
	 * @param callback async validation result: onSuccess/onFailure
	 * @see ProductLicenseValidator
	 * @see ActivationCallback
	 */
	public final void activate(final LicenseConfig config, final ActivationCallback callback) {
		if (config == null)
			throw new IllegalArgumentException("Value cannot be null or empty");
		SecurityUtils.checkNotNullObjects(callback);

		new AsyncTask(){

			private LicenseConfigException configException = null;

			@Override protected Object doInBackground(Object[] params) {
				return runValidation();
			}

			@Override protected void onPostExecute(Object result) {
				// Runs on the main thread with the value from doInBackground, so the callback is
				// never invoked from the worker thread.
				if((Boolean)result)
					callback.onSuccess();
				else callback.onFailure(configException);
			}

			private Boolean runValidation() {
				// config must be a ProductLicenseValidator, which is what
				// LicenseConfigBuilder.build returns. Only a LicenseException is turned into
				// onFailure.
				try {
					((ProductLicenseValidator) config).validate();
				} catch (LicenseException e) {
					configException = new LicenseConfigException(e, "Failed during license configuration");
					return false;
				}
				return true;
			}
		}.execute();
	}
}
