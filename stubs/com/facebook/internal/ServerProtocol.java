/* Stand-in for the Facebook SDK's ServerProtocol (the real SDK is not served here). */
package com.facebook.internal;

public final class ServerProtocol {
    public static String getDefaultAPIVersion() {
        return "v16.0";
    }
}
