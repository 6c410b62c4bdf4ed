// Stand-in for the Amazon in-app purchasing SDK's purchase response (plain data).
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

    public final String requestId;
    public final String status;
    public final String sku;

    public PurchaseResponse(String requestId, String status, String sku) {
        this.requestId = requestId;
        this.status = status;
        this.sku = sku;
    }
}
