/*
 * Holds one ad impression in a single shape, whichever mediation SDK reported it. It is filled by
 * one of two static factories, one for ironSource and one for FairBid data, and read through plain
 * getters. The two sources fill different subsets of the fields. Fields a factory does not set
 * keep their defaults: empty string or null for text, and 0.0 for the two amounts.
 */
package com.gallador.ironSource;

import com.ironsource.mediationsdk.impressionData.ImpressionData;

public class AdImpressionData {


    private String demandSource = ""; //Optional
    private String currency; //Optional
    /**
     * Stays 0.0 when the source reports no revenue, so zero cannot be told apart from absent.
     */
    private double netPayout; //Optional
    private String renderingSdk = ""; //Optional
    private String renderingSdkVersion = "";  // Optional
    private String networkInstanceId = ""; //Optional instance id returned by mediating SDK
    private String countryCode = ""; //Optional
    private String impressionId = ""; //Optional
    private String placementName; //Optional
    private String placementType; //Optional
    private String advertiserDomain = ""; //Optional
    private String creativeId = ""; //Optional
    private String campaignId = ""; //Optional
    private String priceAccuracy; //Optional
    private String abGroup; //Optional
    /**
     * Only the ironSource factory sets this; FairBid impressions always leave it at 0.0.
     */
    private double lifetimeRevenue;

    /**
     * Copies only the getters that return non-null, so missing values keep their defaults. An
     * absent country stays "", while an absent precision leaves priceAccuracy null. The ironSource
     * placement goes to placementType and the segment name to placementName. Currency, rendering
     * SDK, impression id, advertiser domain, creative and campaign ids are never set here.
     */
    static public AdImpressionData FromIronSourceImpressionData(ImpressionData impressionData) {
        AdImpressionData data = new AdImpressionData();
        if (impressionData.getCountry() != null) {
            data.countryCode = impressionData.getCountry();
        }
        if (impressionData.getAdNetwork() != null) {
            data.demandSource = impressionData.getAdNetwork();
        }
        if (impressionData.getRevenue() != null) {
            // The revenue getters return boxed values; the null check comes before unboxing into
            // the primitive double.
            data.netPayout = impressionData.getRevenue();
        }
        if (impressionData.getInstanceId() != null) {
            data.networkInstanceId = impressionData.getInstanceId();
        }
        if (impressionData.getPrecision() != null) {
            data.priceAccuracy = impressionData.getPrecision();
        }
        if (impressionData.getPlacement() != null) {
            data.placementType = impressionData.getPlacement();
        }
        if (impressionData.getSegmentName() != null) {
            data.placementName = impressionData.getSegmentName();
        }
        if (impressionData.getAb() != null) {
            data.abGroup = impressionData.getAb();
        }
        if (impressionData.getLifetimeRevenue() != null) {
            data.lifetimeRevenue = impressionData.getLifetimeRevenue();
        }
        return data;
    }

    /**
     * Copies FairBid's impression fields, which these fields follow one to one.
     */
    static public AdImpressionData FromFyberImpressionData(com.fyber.fairbid.ads.ImpressionData impressionData) {
        // Unlike the ironSource path, nothing is null-checked here, so a null getter result
        // replaces the empty-string default. placementName and abGroup stay null, and
        // lifetimeRevenue stays 0.0.
        AdImpressionData data = new AdImpressionData();
        data.demandSource = impressionData.getDemandSource();
        data.currency = impressionData.getCurrency();
        data.netPayout = impressionData.getNetPayout();
        data.renderingSdk = impressionData.getRenderingSdk();
        data.renderingSdkVersion = impressionData.getRenderingSdkVersion();
        data.networkInstanceId = impressionData.getNetworkInstanceId();
        data.countryCode = impressionData.getCountryCode();
        data.impressionId = impressionData.getImpressionId();
        data.placementType = impressionData.getPlacementType();
        data.advertiserDomain = impressionData.getAdvertiserDomain();
        data.creativeId = impressionData.getCreativeId();
        data.campaignId = impressionData.getCampaignId();
        data.priceAccuracy = impressionData.getPriceAccuracy();
        return data;
    }

    /**
     * Every getter returns its field as is, so a caller may get "", null or 0.0 depending on which
     * factory built the object.
     */
    public String getDemandSource() {
        return demandSource;
    }

    public String getCurrency() {
        return currency;
    }

    public double getNetPayout() {
        return netPayout;
    }

    public String getRenderingSdk() {
        return renderingSdk;
    }

    public String getRenderingSdkVersion() {
        return renderingSdkVersion;
    }

    public String getNetworkInstanceId() {
        return networkInstanceId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getPlacementType() {
        return placementType;
    }

    public String getAdvertiserDomain() {
        return advertiserDomain;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getPriceAccuracy() {
        return priceAccuracy;
    }

    public String getAbGroup() {
        return abGroup;
    }

    public double getLifetimeRevenue() {
        return lifetimeRevenue;
    }
}
