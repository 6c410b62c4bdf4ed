// Stand-in for the store's in-app billing service: it knows no product and no purchase until a
// test adds a product (unpaid).
package com.android.vending.billing;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InAppBillingService {

    private static InAppBillingService sInstance;

    private final Map<String, String> mPrices = Collections.synchronizedMap(new HashMap<String, String>());

    public static synchronized InAppBillingService getInstance() {
        if (sInstance == null) {
            sInstance = new InAppBillingService();
        }
        return sInstance;
    }

    // null when the store doesn't know the product
    public String getPrice(String productId) {
        return mPrices.get(productId);
    }

    public void addProduct(String productId, String price) {
        mPrices.put(productId, price);
    }
}
