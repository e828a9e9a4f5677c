package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test side of the billing stand-in: makes it report that the user owns upgrade.pro, so the app's
 * own restore path sets pro on the next start.
 */
public class PaidUser {

    public static void buy() {
        try {
            BillingClient.owned.add(new Purchase(
                    "{\"productIds\":[\"upgrade.pro\"],\"purchaseToken\":\"t\",\"purchaseState\":1,\"acknowledged\":true}", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
