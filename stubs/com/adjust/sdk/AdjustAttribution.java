/* Stand-in for the Adjust SDK's AdjustAttribution (the real library is not served here): where an install came from. */
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
