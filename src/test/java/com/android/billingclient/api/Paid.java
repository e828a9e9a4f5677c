package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Makes the billing stand-in report (or stop reporting) the pro purchase, as a paid user's store
 * would. Only tests use it.
 */
public class Paid {

    public static void set(boolean paid) throws JSONException {
        BillingClient.owned.clear();
        if (paid)
            BillingClient.owned.add(new Purchase(
                    "{\"productIds\":[\"upgrade.pro\"],\"purchaseToken\":\"t\",\"purchaseState\":1,\"acknowledged\":true}", ""));
    }
}
