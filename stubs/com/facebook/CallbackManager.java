/* Stand-in for the Facebook SDK's CallbackManager (the real SDK is not served here): routes an
   activity result to the SDK part that started that activity. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
