/*
 * Warnings are single bits combined with OR into one int, such as FaceCaptureInfo's warnings. For
 * example, YAW_LEFT (8) and TOO_NEAR (128) together give 136, while NONE is 0 with no bits set.
 */
package com.welrotec.ekyc.face_capture;

public enum FaceQualityCheckWarnings {
    NONE(0),
    /**
     * Uses bit 0, so this flag can be combined with the others.
     */
    FACE_NOT_DETECTED(1),

    /**
     * Defines bit mask fields for face quality checks.
     */
    ROLL_LEFT(1 << 1),
    ROLL_RIGHT(1 << 2),
    YAW_LEFT(1 << 3),
    YAW_RIGHT(1 << 4),
    PITCH_UP(1 << 5),
    PITCH_DOWN(1 << 6),

    TOO_NEAR(1 << 7),
    TOO_FAR(1 << 8),
    TOO_NORTH(1 << 9),
    TOO_SOUTH(1 << 10),
    TOO_EAST(1 << 11),
    TOO_WEST(1 << 12),

    EYES_CLOSED(1 << 19),
    MOUTH_OPEN(1 << 20),
    LOOKING_AWAY(1 << 21),
    GLASSES_REFLECTION(1 << 28);

    private int value;

    FaceQualityCheckWarnings(int value) {
        this.value = value;
    }

    final public int getValue() {
        return value;
    }
}
