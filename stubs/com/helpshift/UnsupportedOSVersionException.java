/* Stand-in for Helpshift's UnsupportedOSVersionException (the real SDK is not served here): thrown by install. */
package com.helpshift;

public class UnsupportedOSVersionException extends Exception {
    public UnsupportedOSVersionException(String message) {
        super(message);
    }
}
