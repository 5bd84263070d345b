/* Stand-in for Zendesk's BaseZendeskFeedbackConfiguration (the real SDK is not served here):
   what a new support request is filed with. */
package com.zendesk.sdk.feedback;

import java.util.List;

public abstract class BaseZendeskFeedbackConfiguration {
    public abstract String getAdditionalInfo();

    public abstract List<String> getTags();

    public abstract String getRequestSubject();
}
