/* Stand-in for ironSource's ImpressionData (the real SDK is not served here): one shown ad.
   Segment, A/B group and encrypted CPM are null (no segments or encryption here). */
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String adUnit;
    private final String placement;
    private final String adNetwork;
    private final Double revenue;
    private final Double lifetimeRevenue;

    /** Stand-in constructor; lifetimeRevenue is the session's total including this impression. */
    public ImpressionData(String adUnit, String placement, String adNetwork, Double revenue, Double lifetimeRevenue) {
        this.adUnit = adUnit;
        this.placement = placement;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
        this.lifetimeRevenue = lifetimeRevenue;
    }

    public String getCountry() { return "US"; }
    public String getAdNetwork() { return adNetwork; }
    public Double getRevenue() { return revenue; }
    public String getInstanceId() { return adNetwork + "-" + adUnit; }
    public String getPrecision() { return "BID"; }
    public String getPlacement() { return placement; }
    public String getSegmentName() { return null; }
    public String getAb() { return null; }
    public Double getLifetimeRevenue() { return lifetimeRevenue; }
    public String getAdUnit() { return adUnit; }
    public String getEncryptedCPM() { return null; }

    @Override
    public String toString() {
        return "ImpressionData{" + adUnit + ", " + placement + ", " + adNetwork + ", " + revenue + " USD}";
    }
}
