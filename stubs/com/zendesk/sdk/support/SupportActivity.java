/* Stand-in for Zendesk's help centre (the real SDK is not served here): a plain activity that its
   Builder opens with the options as extras (tags as an ArrayList<String>). */
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;

import java.util.ArrayList;

/**
 * This stub's screen has no layout or behaviour of its own, so opening it shows nothing, unlike
 * Zendesk's, which displays the help centre.
 */
public class SupportActivity extends Activity {
    public static final String EXTRA_CATEGORIES_COLLAPSED = "categoriesCollapsed";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_REQUEST_SUBJECT = "requestSubject";
    public static final String EXTRA_ADDITIONAL_INFO = "additionalInfo";

    public static class Builder {
        private boolean categoriesCollapsed;
        private BaseZendeskFeedbackConfiguration contactConfiguration;

        public Builder withCategoriesCollapsed(boolean collapsed) {
            categoriesCollapsed = collapsed;
            return this;
        }

        public Builder withContactConfiguration(BaseZendeskFeedbackConfiguration configuration) {
            contactConfiguration = configuration;
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, SupportActivity.class);
            intent.putExtra(EXTRA_CATEGORIES_COLLAPSED, categoriesCollapsed);
            if (contactConfiguration != null) {
                if (contactConfiguration.getTags() != null) {
                    intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(contactConfiguration.getTags()));
                }
                intent.putExtra(EXTRA_REQUEST_SUBJECT, contactConfiguration.getRequestSubject());
                intent.putExtra(EXTRA_ADDITIONAL_INFO, contactConfiguration.getAdditionalInfo());
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
