// Stand-in for Google Play Billing's Purchase (not served here): read from a JSON string.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final List<String> products = new ArrayList<>();
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    /**
     * The signature is ignored here, whereas the library keeps it for getSignature.
     */
    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        JSONArray ids = o.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.getString(i));
        }
        purchaseToken = o.optString("purchaseToken");
        purchaseState = o.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        acknowledged = o.optBoolean("acknowledged", false);
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
