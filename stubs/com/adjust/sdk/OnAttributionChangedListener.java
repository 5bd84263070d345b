/* Stand-in for the Adjust SDK's OnAttributionChangedListener (the real library is not served here): receives the install attribution. */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
