/* Stand-in for Zendesk's ZendeskConfig (the real SDK is not served here): settings in memory; the
   local and server requests are what test hooks put there; callbacks answer at once, same thread. */
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.util.Log;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.sdk.storage.RequestStorage;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ZendeskConfig {
    INSTANCE;

    private volatile String url, appId, oauthClientId;
    private volatile Identity identity;
    private volatile List<CustomField> customFields;
    private final Map<String, Integer> localCommentCounts = new ConcurrentHashMap<>();
    private final Map<String, Request> serverRequests = new ConcurrentHashMap<>();

    public void init(Context context, String url, String appId, String oauthClientId) {
        this.url = url;
        this.appId = appId;
        this.oauthClientId = oauthClientId;
        Log.i("Zendesk", "init " + url + " app " + appId);
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public void setCustomFields(List<CustomField> fields) {
        customFields = fields == null ? null : new ArrayList<>(fields);
        for (CustomField field : fields == null ? List.<CustomField>of() : fields) {
            Log.i("Zendesk", "custom field " + field.getId() + " = " + field.getValue());
        }
    }

    public Storage storage() {
        return new Storage();
    }

    public Providers provider() {
        return new Providers();
    }

    public static final class Storage {
        public RequestStorage requestStorage() {
            return new RequestStorage(INSTANCE.localCommentCounts);
        }
    }

    public static final class Providers {
        public RequestProvider requestProvider() {
            return new RequestProvider();
        }
    }

    public static final class RequestProvider {
        public void getAllRequests(ZendeskCallback<List<Request>> callback) {
            if (INSTANCE.url == null) {
                callback.onError(new ErrorResponse("Zendesk is not initialised"));
            } else {
                callback.onSuccess(new ArrayList<>(INSTANCE.serverRequests.values()));
            }
        }
    }

    // Test hook: this device has sent request `id` and last saw `commentCount` comments on it.
    public static void testStoreLocalRequest(String id, int commentCount) {
        INSTANCE.localCommentCounts.put(id, commentCount);
    }

    // Test hook: the server holds request `id` with `commentCount` comments (null allowed; replaces an earlier one).
    public static void testSetServerRequest(String id, Integer commentCount) {
        INSTANCE.serverRequests.put(id, new Request(id, commentCount));
    }

    // Test hook: {url, appId, oauthClientId} as given to init (all null before init).
    public static String[] testInitArgs() {
        return new String[] {INSTANCE.url, INSTANCE.appId, INSTANCE.oauthClientId};
    }

    // Test hook: the identity last set (null if none).
    public static Identity testIdentity() {
        return INSTANCE.identity;
    }

    // Test hook: the custom fields last set (null if none).
    public static List<CustomField> testCustomFields() {
        return INSTANCE.customFields;
    }

    // Test hook: put the stand-in back to its fresh, uninitialised state with no requests anywhere.
    public static void reset() {
        INSTANCE.url = INSTANCE.appId = INSTANCE.oauthClientId = null;
        INSTANCE.identity = null;
        INSTANCE.customFields = null;
        INSTANCE.localCommentCounts.clear();
        INSTANCE.serverRequests.clear();
    }
}
