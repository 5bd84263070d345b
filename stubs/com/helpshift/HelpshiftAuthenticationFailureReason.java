/* Stand-in for Helpshift's HelpshiftAuthenticationFailureReason (the real SDK is not served here). */
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
    AUTH_TOKEN_NOT_PROVIDED,
    INVALID_AUTH_TOKEN
}
