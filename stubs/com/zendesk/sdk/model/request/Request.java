/* Stand-in for Zendesk's Request (the real SDK is not served here): a support request on the server. */
package com.zendesk.sdk.model.request;

public class Request {
    private final String id;
    private final Integer commentCount;

    public Request(String id, Integer commentCount) {
        this.id = id;
        this.commentCount = commentCount;
    }

    public String getId() {
        return id;
    }

    public Integer getCommentCount() {
        return commentCount;
    }
}
