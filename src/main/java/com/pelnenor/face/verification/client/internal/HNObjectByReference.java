package com.pelnenor.face.verification.client.internal;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

/**
 * Place where the native library returns a handle; getValue is null when it returned none.
 */
public class HNObjectByReference extends ByReference {

	public HNObjectByReference() {
		super(Native.POINTER_SIZE);
	}

	public HNObject getValue() {
		Pointer pointer = getPointer().getPointer(0);
		if (pointer == null) {
			return null;
		}
		HNObject handle = new HNObject();
		handle.setPointer(pointer);
		return handle;
	}
}
