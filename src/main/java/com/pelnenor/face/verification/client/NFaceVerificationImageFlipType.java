package com.pelnenor.face.verification.client;

import com.pelnenor.face.verification.client.internal.NEnum;

/**
 * Values 0 to 15 hold the rotation in the low two bits (none, 90, 180, 270) and the flip in the
 * next two (none, X, Y, XY). For example, 13 is 90 with a flip on both axes.
 */
enum NFaceVerificationImageFlipType implements NEnum {

	ROTATE_NONE_FLIP_NONE(0), // No rotation and flipping.
	ROTATE_90_FLIP_NONE(1), // Rotate 90.
	ROTATE_180_FLIP_NONE(2), // Rotate 180.
	ROTATE_270_FLIP_NONE(3), // Rotate 270.
	ROTATE_NONE_FLIP_X(4), // Flip horizontally.
	ROTATE_90_FLIP_X(5), // Rotate 90 and flip horizontally.
	ROTATE_180_FLIP_X(6), // Rotate 180 and flip horizontally.
	ROTATE_270_FLIP_X(7), // Rotate 270 and flip horizontally.
	ROTATE_NONE_FLIP_Y(8), // Flip vertically.
	ROTATE_90_FLIP_Y(9), // Rotate 90 and flip vertically.
	ROTATE_180_FLIP_Y(10), // Rotate 180 and flip vertically.
	ROTATE_270_FLIP_Y(11), // Rotate 270 and flip vertically.
	ROTATE_NONE_FLIP_XY(12), // Flips horizontally and flip vertically.
	ROTATE_90_FLIP_XY(13), // Rotate 90 and flip horizontally and vertically.
	ROTATE_180_FLIP_XY(14),// Rotate 180 and flip horizontally and vertically.
	ROTATE_270_FLIP_XY(15),// Rotate 270 and flip horizontally and vertically.

	/**
	 * UNSPECIFIED lies outside the 0 to 15 range, so it never matches a rotation and flip
	 * combination.
	 */
	UNSPECIFIED(-1);

	private int value;

	private NFaceVerificationImageFlipType(int value) {
		this.value = value;
	}

	@Override
	public final int getValue() {
		return value;
	}
}
