/*
 * Turns the native ICAO warning bitmask into Java constants. Each constant owns one distinct bit,
 * so one int can report several warnings at once. get resolves a single exact value through a map
 * built once from all constants, and getSet hands a mask to NTypes to build an EnumSet.
 */
package com.pelnenor.face.verification.client;

import com.pelnenor.face.verification.client.internal.NEnum;
import com.pelnenor.face.verification.client.internal.NTypes;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.Map;

public enum NIcaoWarnings implements NEnum {

	FACE_NOT_DETECTED(0x00000001),
	ROLL_LEFT(0x00000002),
	ROLL_RIGHT(0x00000004),
	YAW_LEFT(0x00000008),
	YAW_RIGHT(0x00000010),
	PITCH_UP(0x00000020),
	PITCH_DOWN(0x00000040),
	TOO_NEAR(0x00000080),
	TOO_FAR(0x00000100),
	TOO_NORTH(0x00000200),
	TOO_SOUTH(0x00000400),
	TOO_EAST(0x00000800),
	TOO_WEST(0x00001000),
	SHARPNESS(0x00002000),
	BACKGROUND_UNIFORMITY(0x00004000),
	GRAYSCALE_DENSITY(0x00008000),
	SATURATION(0x00010000),
	EXPRESSION(0x00020000),
	DARK_GLASSES(0x00040000),
	BLINK(0x00080000),
	MOUTH_OPEN(0x00100000),
	LOOKING_AWAY(0x00200000),
	RED_EYE(0x00400000),
	FACE_DARKNESS(0x00800000),
	UNNATURAL_SKIN_TONE(0x01000000),
	WASHED_OUT(0x02000000),
	PIXELATION(0x04000000),
	SKIN_REFLECTION(0x08000000),
	GLASSES_REFLECTION(0x10000000);

	private static final Map<Integer, NIcaoWarnings> lookup = NTypes.getEnumMap(NIcaoWarnings.class);

	private int value;

	static {
		Native.register(NIcaoWarnings.class, NFaceVerificationClient.NATIVE_LIBRARY);
	}

	private NIcaoWarnings(int value) {
		this.value = value;
	}

	@Override
	public final int getValue() {
		return value;
	}

	public static NIcaoWarnings get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * A mask such as 0x0A is ROLL_LEFT (0x02) plus YAW_LEFT (0x08) and matches no single constant,
	 * so combined values belong here rather than in get.
	 */
	public static EnumSet<NIcaoWarnings> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NIcaoWarnings.class);
	}
}
