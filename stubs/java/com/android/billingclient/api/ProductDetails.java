// Stand-in for Google Play Billing's ProductDetails (not served here): id, name and one-time price.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String name;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String name, String formattedPrice) {
        this.productId = productId;
        this.name = name;
        this.offer = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    /**
     * Always returns an offer here, even without a price; the library gives null for products
     * lacking a one-time offer.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
