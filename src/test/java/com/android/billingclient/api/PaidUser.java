package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test helper: makes the billing stand-in report the pro purchase, as for a user who has paid.
 */
public class PaidUser {

    public static void buy() throws JSONException {
        BillingClient.owned.add(new Purchase("{\"productIds\":[\"upgrade.pro\"],\"purchaseState\":1}", ""));
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
