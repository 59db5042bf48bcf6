/*
 * Keeps its own copy of a byte array and hands out clones through getBytes; hashing and comparing
 * work on temporary clones that are zeroed afterwards.
 */
package util.ek.security;

import java.util.Arrays;

import util.ek.source.ByteSource;

public class SecureBytes implements ByteSource {
	protected byte[] data = null;
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}	

	protected SecureBytes() {
		this.data = null;
	}
	public SecureBytes(byte[] ba, boolean wipe) {
		SecurityUtils.checkNotNullObjects(ba);
		// The array is cloned before any wiping, so with wipe true the caller's array is zeroed
		// while this object keeps the original contents.
		this.data = ba.clone();
		if (wipe && ba != null) {
			Arrays.fill(ba,  (byte)0);
		}
	}

	@Override
	public int hashCode() {
		byte[] ba = null;
		try {
		    ba = this.data.clone();
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(ba);
			return result;
		}
		finally {
			if (ba != null) {
				Arrays.fill(ba,  (byte)0);
			}
		}

	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SecureBytes other = (SecureBytes) obj;
		byte[] a = null;
		byte[] b = null;
		try {
			 a = this.data.clone();
			 b = other.data.clone();
			 return Arrays.equals(a, b);
		}
		finally {
			// Both clones are zeroed even if the comparison throws; a null entry means that clone
			// was never made.
			for (byte[] i: new byte[][]{a, b}) {
				if (i != null) {
					Arrays.fill(i,  (byte)0);
				}
			}
		}
	}
	@Override
	public final byte[] getBytes() {
		return this.data.clone();
	}
	public ByteSource copy() {
		// Passing false leaves this object's array untouched, and the new instance clones it.
		return new SecureBytes(data, false);
	}
}
