package com.pelnenor.face.verification.client.internal;

import com.sun.jna.ptr.ByReference;

/**
 * Place where the native library returns a boolean, as a 32-bit value (non-zero is true), the way
 * JNA passes a boolean.
 */
public class BooleanByReference extends ByReference {

	public BooleanByReference() {
		super(4);
	}

	public boolean getValue() {
		return getPointer().getInt(0) != 0;
	}
}
