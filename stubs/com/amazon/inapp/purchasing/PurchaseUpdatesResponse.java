// Stand-in for the Amazon in-app purchasing SDK's purchase updates response (plain data).
package com.amazon.inapp.purchasing;

import java.util.List;

public class PurchaseUpdatesResponse {

    public final String requestId;
    public final List<String> purchasedSkus;

    public PurchaseUpdatesResponse(String requestId, List<String> purchasedSkus) {
        this.requestId = requestId;
        this.purchasedSkus = purchasedSkus;
    }
}
