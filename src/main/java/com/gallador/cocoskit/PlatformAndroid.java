package com.gallador.cocoskit;

import android.app.Activity;

/**
 * The engine's platform object for the activity; the activity only constructs it.
 */
public class PlatformAndroid {
    public PlatformAndroid(Activity activity) {
    }
}
