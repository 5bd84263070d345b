/* Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener (the real library is not served here): the callers pass null. */
package com.appsflyer;

public interface AppsFlyerRequestListener {
}
