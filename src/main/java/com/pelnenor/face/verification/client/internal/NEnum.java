package com.pelnenor.face.verification.client.internal;

/**
 * An enumeration whose constants carry the integer value the native library uses for them.
 */
public interface NEnum {
	int getValue();
}
