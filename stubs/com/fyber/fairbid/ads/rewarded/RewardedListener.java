/* Stand-in for FairBid's RewardedListener (the real SDK is not served here). */
package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.ImpressionData;

public interface RewardedListener {
    void onAvailable(String placement);
    void onUnavailable(String placement);
    void onRequestStart(String placement);
    void onShow(String placement, ImpressionData impressionData);
    void onClick(String placement);
    void onHide(String placement);
    void onCompletion(String placement, boolean userRewarded);
    void onShowFailure(String placement, ImpressionData impressionData);
}
