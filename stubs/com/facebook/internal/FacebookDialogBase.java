/* Stand-in for the Facebook SDK's FacebookDialogBase (the real SDK is not served here): opens
   FacebookActivity for a result, read back through a CallbackManagerImpl. */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (code, data) -> onResult(code, data, callback));
    }

    public void show(CONTENT content) {
        FacebookActivity.startForResult(activity, toExtras(content), requestCode);
    }

    protected abstract Bundle toExtras(CONTENT content);

    protected abstract boolean onResult(int resultCode, Intent data, FacebookCallback<RESULT> callback);
}
