/* Stand-in for Zendesk's RequestStorage (the real SDK is not served here): the requests this device
   has sent, each with the comment count last seen; a view of ZendeskConfig's in-memory store. */
package com.zendesk.sdk.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestStorage {
    private final Map<String, Integer> commentCounts;

    public RequestStorage(Map<String, Integer> commentCounts) {
        this.commentCounts = commentCounts;
    }

    public List<String> getStoredRequestIds() {
        return new ArrayList<>(commentCounts.keySet());
    }

    public Integer getCommentCount(String requestId) {
        return commentCounts.get(requestId);
    }
}
