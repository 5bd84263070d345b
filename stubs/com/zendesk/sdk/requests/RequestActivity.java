/* Stand-in for Zendesk's request list screen (the real SDK is not served here): a plain activity. */
package com.zendesk.sdk.requests;

import android.app.Activity;

public class RequestActivity extends Activity {
}
