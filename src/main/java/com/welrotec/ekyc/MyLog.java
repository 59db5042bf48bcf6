/*
 * Level-gated logging facade that uses Android-style level numbers. The threshold is a static
 * field set by setLogLevel, and it defaults to ERROR.
 */
package com.welrotec.ekyc;

public class MyLog {

    public static final int VERBOSE = 2;

    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;

    /**
     * ALL sits below every level, so any level passes the check. NOTHING, at 255, sits above all
     * of them, so none pass.
     */
    public static final int ALL = 0;

    public static final int NOTHING = 255;

    private static int mLogLevel = ERROR;

    public static void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    private static boolean isLoggable(String tag, int level) {
        // The tag is not consulted. A call passes when its level is at or above the threshold, for
        // example INFO (4) fails under the default ERROR (6).
        return level >= mLogLevel;
    }

    // Output is disabled: each method only evaluates the level check.

    public static void v(String tag, String msg) {
        isLoggable(tag, VERBOSE);
    }

    public static void d(String tag, String msg) {
        isLoggable(tag, DEBUG);
    }

    public static void i(String tag, String msg) {
        isLoggable(tag, INFO);
    }

    public static void w(String tag, String msg) {
        isLoggable(tag, WARN);
    }

    public static void e(String tag, String msg) {
        isLoggable(tag, ERROR);
    }

    public static void e(String tag, String msg, Throwable ex) {
        isLoggable(tag, ERROR);
    }
}
