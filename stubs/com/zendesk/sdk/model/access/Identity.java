/* Stand-in for Zendesk's Identity (the real SDK is not served here). */
package com.zendesk.sdk.model.access;

public interface Identity {
}
