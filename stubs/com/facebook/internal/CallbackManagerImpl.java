/* Stand-in for the Facebook SDK's CallbackManagerImpl (the real SDK is not served here): hands
   each activity result to the callback registered for its request code. */
package com.facebook.internal;

import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new ConcurrentHashMap<>();

    // Used by LoginManager and dialogs; a later registration for a code replaces the earlier one.
    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        Log.i("FacebookSdk", "result " + resultCode + " for request " + requestCode + (callback == null ? ", ignored" : ""));
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
