/* Stand-in for Helpshift's screens (the real SDK is not served here): a plain activity; extras: screen
   ("conversation"/"faqs"), tags (String[]), customMetadata (HashMap). */
package com.helpshift;

import android.app.Activity;

public class HelpshiftActivity extends Activity {
    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_METADATA = "customMetadata";
}
