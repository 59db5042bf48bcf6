package com.pelnenor.face.verification.client;

import com.pelnenor.face.verification.client.internal.NEnum;
import com.pelnenor.face.verification.client.internal.NTypes;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.Map;

/**
 * Lists liveness actions the user is asked to perform.
 */
public enum NLivenessAction implements NEnum {

	/**
	 * Keep the user's head still.
	 */
	KEEP_STILL(0x00000001),
	/**
	 * Blink.
	 */
	BLINK(0x00000002),
	/**
	 * Rotate the user's head left/right (yaw).
	 */
	ROTATE_YAW(0x00000004),
	/**
	 * Keep rotating user's head left/right (yaw).
	 */
	KEEP_ROTATING_YAW(0x00000008),
	/**
	 * Turn the user's head to center.
	 */
	TURN_TO_CENTER(0x00000010),
	/**
	 * Turn user's head left.
	 */
	TURN_LEFT(0x00000020),
	/**
	 * Turn user's head right.
	 */
	TURN_RIGHT(0x00000040),
	/**
	 * Turn user's head up.
	 */
	TURN_UP(0x00000080),
	/**
	 * Turn user's head down.
	 */
	TURN_DOWN(0x00000100);

	private static final Map<Integer, NLivenessAction> lookup = NTypes.getEnumMap(NLivenessAction.class);

	static {
		// Registers this class with the client library when the enum is first initialised.
		Native.register(NLivenessAction.class, NFaceVerificationClient.NATIVE_LIBRARY);
	}

	private int value;

	private NLivenessAction(int value) {
		this.value = value;
	}

	@Override
	public final int getValue() {
		return value;
	}

	/**
	 * A combined mask such as 0x00000003 (KEEP_STILL plus BLINK) equals no single constant, so
	 * masks belong with getSet instead.
	 */
	public static NLivenessAction get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Actions are distinct bits, so one int can ask for several actions at once.
	 */
	public static EnumSet<NLivenessAction> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NLivenessAction.class);
	}
}
