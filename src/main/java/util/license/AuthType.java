/*
 * fromId returns AUTH_FACIAL for 1024, the id every constant holds, and null for any other value.
 */
package util.license;

/**
 * Different types of auth supported.
 */
public enum AuthType {
    AUTH_FACIAL;

    private int id = 1024;

    public static AuthType fromId(int id) {
        for(AuthType t : AuthType.values()) {
            if(t.id == id) return t;
        }
        return null;
    }
}
