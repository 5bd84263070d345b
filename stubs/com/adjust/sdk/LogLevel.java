/* Stand-in for the Adjust SDK's LogLevel (the real library is not served here): how much the SDK logs. */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
