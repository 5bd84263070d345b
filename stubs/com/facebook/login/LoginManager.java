/* Stand-in for the Facebook SDK's LoginManager (the real SDK is not served here): opens
   FacebookActivity for a result; the result Intent gives success, error or cancel. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.List;

/**
 * Login here only starts FacebookActivity and reads its result extras; the real LoginManager can
 * also go through the Facebook app or a browser.
 */
public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (code, data) -> onResult(code, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Bundle extras = new Bundle();
        extras.putStringArray(FacebookActivity.EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        FacebookActivity.startForResult(activity, extras, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Only the access token is cleared in this stub; the real logOut also clears the current
        // Profile and authentication token.
        AccessToken.setCurrentAccessToken(null);
    }

    private static boolean onResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        boolean ok = resultCode == Activity.RESULT_OK && data != null;
        String token = ok ? data.getStringExtra(FacebookActivity.EXTRA_TOKEN) : null;
        if (ok && data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
        } else if (token != null) {
            String[] granted = data.getStringArrayExtra(FacebookActivity.EXTRA_GRANTED_PERMISSIONS);
            AccessToken accessToken = new AccessToken(token, granted == null ? List.of() : List.of(granted));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
