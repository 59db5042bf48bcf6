/*
 * Stores text as encoded bytes in the inherited array, UTF-8 by default, and decodes a fresh
 * String from a byte copy on each toString call, zeroing that copy afterwards. Both copy and clone
 * go through copyOf, so copies stay SecureString instances with the same encoding.
 */
package util.ek.security;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import util.license.error.LicenseRuntimeException;
import util.ek.source.ByteSource;
import util.ek.source.TextSource;

public final class SecureString extends SecureBytes implements TextSource {

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return copyOf();
	}
	
	@Override public final ByteSource copy() {
		return copyOf();
	}
	
	protected SecureString() {}
	private SecureString(String value, String encoding) {
		SecurityUtils.checkNotNullObjects(value); 
		SecurityUtils.checkNotNullObjects(encoding);
		this.encoding = encoding; 
		length = value.length();
		try {
			this.data = value.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new LicenseRuntimeException(e, "Unsupported Encoding");
		}	
	}
	private SecureString(byte[] ba, String encoding) {
		// The superclass copies the caller's array and then zeroes it.
		super(ba, true);
		this.encoding = encoding; 
		length = ba.length;
	}

	public SecureString(String ss) {
		this(ss, "UTF-8");
	}
	public SecureString(byte[] ba) {
		this(ba, "UTF-8");
	}
	
	@Override public final String toString() {
		byte[] temp = null;
		try {
			temp = getBytes();
			return new String(temp, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new LicenseRuntimeException(e, "Unsupported Encoding");
		}
		finally {
			if (temp != null) {
				Arrays.fill(temp, (byte) 0);
			}
		}

	}
	
	private TextSource copyOf() {
		SecureString result = new SecureString();
		// getBytes already returns a clone, so the copy does not share its array with this
		// instance.
		result.data = getBytes();
		result.length = length;
		result.encoding = encoding;
		return result;
	}

	private String encoding = "UTF-8";
	private int length = -1;

}
