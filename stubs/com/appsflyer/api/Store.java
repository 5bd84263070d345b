/* Stand-in for the AppsFlyer purchase connector's Store (the real library is not served here): which app store purchases come from. */
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
