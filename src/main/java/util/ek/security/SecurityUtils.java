/*
 * Holds static helpers for argument checks and for a process-wide application Context, and each
 * instance wraps a SecureRandom for random bytes and strings. init must run before getContext,
 * which throws IllegalStateException until a context is stored.
 */
package util.ek.security;

import android.content.Context;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import util.license.error.LicenseRuntimeException;

public final class SecurityUtils {
	// Only the first value is checked
	public static void 	checkNotNullObjects(Object... args) {
		// A varargs call with no arguments has no index 0 and throws
		// ArrayIndexOutOfBoundsException.
		Object val = args[0];
		if(val == null) throw new IllegalArgumentException("Value cannot be null or empty");
		
	}
	// Only the first value is checked
	public static void 	checkNotEmptyStrings(String... values) {
		String val = values[0];
		if(val == null || val.length() <= 0) throw new IllegalArgumentException("Value cannot be null or empty");
		
	}

    private static Object appContext = null;

    /**
     * Stores the application context and makes sure the database folder exists.
     * @param context any context of the app
     */
    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Context can not be null!");
        // Storing the application context rather than the caller's keeps the reference tied to the
        // app's lifetime.
        context = context.getApplicationContext();
        if (context == null) throw new IllegalArgumentException("Context can not be null!");
        appContext = context;

        try {
        	if (appContext == null) {
        		throw new IllegalStateException("Context is not set!");
            }
        	// The folder is the parent of a database path taken from the context, and mkdir
        	// creates only that one level.
        	String p = ((Context)appContext).getDatabasePath("abc").getParentFile().getAbsolutePath();
        	File f = new File(p);
        	if (!f.exists()) {
        		f.mkdir();
        	}
        } catch (Throwable t) {
        	// Problems creating the folder are ignored
		}
    }

    public static Context getContext() {
        if (appContext == null) {
        	throw new IllegalStateException("Context is not set!");
    
        }
        return (Context) appContext;
    }
	private SecureRandom sr = null;
	
	public SecurityUtils() {
		try {
			// A failure to get the SHA1PRNG generator is rethrown unchecked, so construction
			// either yields a generator or throws.
			this.sr = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			throw new LicenseRuntimeException(e, e.getMessage());
		}
	}
	
	public final byte[] randomBytes(int length){
		byte[] result = new byte[length];
		this.sr.nextBytes(result);
		return result;
	}
	// Eight random printable ASCII characters
	public final String randomString(){
		StringBuilder temp = new StringBuilder();
		while(temp.length() < 8) {
			// nextInt(95) yields 0 to 94, so each character lies between 32 (space) and 126.
			temp.append((char) (this.sr.nextInt(95) + 32));
		}
		return temp.toString();
	}
	
	public final SecureRandom getRandom() {
		return this.sr;
	}
	
}
