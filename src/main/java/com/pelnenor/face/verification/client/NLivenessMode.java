/*
 * Mirrors native liveness mode codes 0 to 5 as Java constants, and get maps an int back to its
 * constant through a map built once from all values.
 */
package com.pelnenor.face.verification.client;

import com.pelnenor.face.verification.client.internal.NEnum;
import com.pelnenor.face.verification.client.internal.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum NLivenessMode implements NEnum {

	NONE(0),

	PASSIVE(1),

	ACTIVE(2),

	/**
	 * 3 is a code of its own here, not a set of bits read from PASSIVE and ACTIVE.
	 */
	PASSIVE_AND_ACTIVE(3),

	SIMPLE(4),

	CUSTOM(5);

	private static final Map<Integer, NLivenessMode> lookup = NTypes.getEnumMap(NLivenessMode.class);

	static {
		Native.register(NLivenessMode.class, NFaceVerificationClient.NATIVE_LIBRARY);
	}

	private int value;

	public static NLivenessMode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private NLivenessMode(int value) {
		this.value = value;
	}

	@Override
	public final int getValue() {
		return value;
	}
}
