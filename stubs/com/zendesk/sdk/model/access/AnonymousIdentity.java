/* Stand-in for Zendesk's AnonymousIdentity (the real SDK is not served here). */
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {
    private AnonymousIdentity() {
    }

    public static class Builder {
        public Identity build() {
            return new AnonymousIdentity();
        }
    }
}
