/* Stand-in for ironSource's ImpressionDataListener (the real SDK is not served here). */
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
