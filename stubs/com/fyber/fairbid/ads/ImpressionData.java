/* Stand-in for FairBid's ImpressionData (the real SDK is not served here): one rewarded impression.
   Without a demand source (show failure) all is null/0 except the placement type. */
package com.fyber.fairbid.ads;

import java.util.UUID;

/**
 * Currency, country code, rendering SDK version and price accuracy are fixed values in this stub,
 * where the real SDK reports them for each impression.
 */
public class ImpressionData {
    private final String placement;
    private final String demandSource;
    private final double netPayout;
    private final String impressionId = UUID.randomUUID().toString();

    ImpressionData(String placement, String demandSource, double netPayout) {
        this.placement = placement;
        this.demandSource = demandSource;
        this.netPayout = netPayout;
    }

    private String ifFilled(String value) {
        return demandSource != null ? value : null;
    }

    public String getDemandSource() { return demandSource; }
    public String getCurrency() { return ifFilled("USD"); }
    public double getNetPayout() { return netPayout; }
    public String getRenderingSdk() { return demandSource; }
    public String getRenderingSdkVersion() { return ifFilled("1.0"); }
    public String getNetworkInstanceId() { return ifFilled(demandSource + "-" + placement); }
    public String getCountryCode() { return ifFilled("US"); }
    public String getImpressionId() { return ifFilled(impressionId); }
    public String getPlacementType() { return "rewarded"; }
    public String getAdvertiserDomain() { return null; }
    public String getCreativeId() { return null; }
    public String getCampaignId() { return null; }
    public String getPriceAccuracy() { return ifFilled("predicted"); }
}
