/*
 * Mirrors native operation status codes as Java constants, and get resolves an int to its constant
 * through a map built once from all values.
 */
package com.pelnenor.face.verification.client;

import com.pelnenor.face.verification.client.internal.NEnum;
import com.pelnenor.face.verification.client.internal.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum NStatus implements NEnum {

	NONE(0x00000000),

	SUCCESS(0x00000001),

	TIMEOUT(0x00000002),

	CANCELED(0x00000003),

	BAD_QUALITY(0x00000004),

	MATCH_NOT_FOUND(0x00000005),

	CAMERA_NOT_FOUND(0x00000006),

	FACE_NOT_FOUND(0x00000007),

	LIVENESS_CHECK_FAILED(0x00000008),

	BAD_SHARPNESS(0x00000009),

	TOO_NOISY(0x0000000A),

	BAD_LIGHTINING(0x0000000B),

	OCCLUSION(0x0000000C),

	BAD_POSE(0x0000000D),

	TOO_MANY_OBJECTS(0x0000000E),

	/**
	 * INTERNAL_ERROR stands apart at 0x3E7 (999), well past the 0x00 to 0x0E run, so codes are not
	 * contiguous and are found by value, not by ordinal.
	 */
	INTERNAL_ERROR(0x000003E7);

	private static final Map<Integer, NStatus> lookup = NTypes.getEnumMap(NStatus.class);

	static {
		Native.register(NStatus.class, NFaceVerificationClient.NATIVE_LIBRARY);
	}

	private int value;

	public static NStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private NStatus(int value) {
		this.value = value;
	}

	@Override
	public final int getValue() {
		return value;
	}
}
