/* Stand-in for Zendesk's Logger (the real SDK is not served here): writes to android.util.Log. */
package com.zendesk.logger;

import android.util.Log;

import com.zendesk.service.ErrorResponse;

public final class Logger {
    private Logger() {
    }

    public static void e(String tag, ErrorResponse error) {
        Log.e(tag, error == null ? "unknown error" : error.getReason());
    }
}
