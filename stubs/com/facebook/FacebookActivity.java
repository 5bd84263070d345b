/* Stand-in for the Facebook SDK's login/dialog screen (the real SDK is not served here): shows
   nothing and closes as cancelled; tests deliver the result Intents built by the hooks here. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_TOKEN = "com.facebook.token";
    public static final String EXTRA_GRANTED_PERMISSIONS = "com.facebook.granted_permissions";
    public static final String EXTRA_ERROR = "com.facebook.error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    // Used by LoginManager and dialogs: opens this screen for a result.
    public static void startForResult(Activity from, Bundle extras, int requestCode) {
        if (FacebookSdk.getApplicationContext() == null) {
            FacebookSdk.setApplicationContext(from);
        }
        Log.i("FacebookSdk", "opening for request " + requestCode + ": " + extras);
        from.startActivityForResult(new Intent(from, FacebookActivity.class).putExtras(extras), requestCode);
    }

    // Test hook: the data of a successful login (deliver with RESULT_OK).
    public static Intent loginResult(String token, String... permissions) {
        return new Intent().putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_GRANTED_PERMISSIONS, permissions);
    }

    // Test hook: the data of a failed login or dialog (deliver with RESULT_OK).
    public static Intent errorResult(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }
}
