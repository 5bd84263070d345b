/* Stand-in for Zendesk's ErrorResponse (the real SDK is not served here): why a call failed. */
package com.zendesk.service;

public class ErrorResponse {
    private final String reason;

    public ErrorResponse(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
