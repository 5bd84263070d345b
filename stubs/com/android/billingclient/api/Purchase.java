/* Stand-in for Google Play Billing's Purchase: an immutable snapshot of one owned in-app purchase. */
package com.android.billingclient.api;

import static org.json.JSONObject.quote;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    final String orderId;
    final String productId;
    final String purchaseToken;
    final boolean acknowledged;

    Purchase(String orderId, String productId, String purchaseToken, boolean acknowledged) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return "{\"orderId\":" + quote(orderId) + ",\"productId\":" + quote(productId)
                + ",\"purchaseToken\":" + quote(purchaseToken) + ",\"acknowledged\":" + acknowledged + "}";
    }

    /**
     * A fixed prefix plus the token, unlike the library's store-signed value; it verifies against
     * no key.
     */
    public String getSignature() {
        return "stand-in-signature:" + purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
