/* Stand-in for Zendesk's ZendeskCallback (the real SDK is not served here). */
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
