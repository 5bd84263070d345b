/* Stand-in for FairBid's Logger (the real SDK is not served here): keeps the debug-logging flag. */
package com.fyber.fairbid.internal;

public class Logger {
    private static boolean debugLogging;

    public static void setDebugLogging(boolean enabled) {
        debugLogging = enabled;
    }

    // Test hook: last value given to setDebugLogging (false when fresh).
    public static boolean isDebugLogging() {
        return debugLogging;
    }
}
