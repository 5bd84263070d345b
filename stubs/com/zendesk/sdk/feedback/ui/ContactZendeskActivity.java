/* Stand-in for Zendesk's contact screen (the real SDK is not served here): a plain activity. */
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;

public class ContactZendeskActivity extends Activity {
}
