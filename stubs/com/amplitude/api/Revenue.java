/* Stand-in for the Amplitude SDK's Revenue (the real library is not served here): the fields of one revenue log. */
package com.amplitude.api;

import org.json.JSONObject;

public class Revenue {
    String productId;
    double price;
    String revenueType;
    JSONObject eventProperties;

    public Revenue setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public Revenue setPrice(double price) {
        this.price = price;
        return this;
    }

    public Revenue setRevenueType(String revenueType) {
        this.revenueType = revenueType;
        return this;
    }

    public Revenue setEventProperties(JSONObject eventProperties) {
        this.eventProperties = eventProperties;
        return this;
    }
}
