/*
 * Application subclass that ties the current activity to three inner helpers: billing for a single
 * pro upgrade, banner and interstitial ads, and user consent. onCreate restores the pro flag and
 * the consent flag from the "data" preferences, then starts the billing connection. Each activity
 * then calls create, which records the activity, runs the one-time consent request and builds the
 * banner, plus an interstitial if asked. Ads are requested only while hasProVersion is false. The
 * Mobile Ads SDK is initialized only after the consent flow reports that ads may be requested. A
 * confirmed purchase sets hasProVersion, saves it and relaunches Main.
 */
package com.talratix.electronicstoolkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ALib extends Application {
    /**
     * Returns the static reference assigned in onCreate, which stays null until the application
     * object has been created.
     */
    public ALib getInstance() {
            return singleton;
    }

    /**
     * Shorthand for create with an empty ad type, which builds only the banner and preloads no
     * interstitial.
     */
    public static ALib create(@NonNull Activity activity) {
        return create(activity, "");
    }

    /**
     * Casts the activity's application context to ALib, so the manifest must name this class as
     * the application or the cast throws ClassCastException; then registers the activity and
     * starts its ads.
     */
    public static ALib create(@NonNull Activity activity, String adType) {
        ALib app = (ALib) activity.getApplicationContext();
        app.startActivity(activity, adType);

        return app;

    }

    /**
     * Current activity. Dialogs, toasts, ad loads and outgoing intents all use it, so setActivity
     * must run before those calls, and each later create call replaces it.
     */
    private Activity activity;

    /**
     * Assigned in onCreate and used as the context for MobileAds.initialize and for the billing
     * client builder.
     */
    private static ALib singleton;

    /**
     * Guards MobileAds.initialize so it runs at most once per process; getAndSet flips it
     * atomically on the first call.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);


    public void onCreate() {
        super.onCreate();

        // Must be assigned before iap.setup(), which passes singleton to the billing client
        // builder.
        singleton = this;

        // Restores hasProVersion and the consent flag before billing starts, so a pro flag saved
        // earlier suppresses ads even before the store replies.
        load();
        iap.setup();
    }


    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Order matters: setActivity runs first because createBannerAd and createInterstitialAd read
     * the activity field. Only the exact string "interstitial" preloads an interstitial.
     */
    public void startActivity(Activity activity, String adType) {
        //Set current activity
        setActivity(activity);

        //Start ads
        ads.createBannerAd();

        //Load interstitial
        if (adType.equals("interstitial")) {
            ads.createInterstitialAd();
        }
    }

    /**
     * Also starts the consent request, but ConsentHandler.setup returns at once after its first
     * run, so later activities only change the stored reference.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        consent.setup();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Request method codes for makeWebServiceCall; any other value leaves the connection's default
     * method in place.
     */
    static final int POSTRequest = 2;
    static final int GETRequest = 1;

    /**
     * Set by a recognized purchase or restored from preferences; the ad methods check it before
     * requesting anything, and save persists it.
     */
    boolean hasProVersion = false;

    /**
     * These three inner-class instances are built when the application object is constructed, so
     * they exist before onCreate calls load and iap.setup.
     */
    public IAPHandler iap = new IAPHandler();

    public AdHandler ads = new AdHandler();

    public ConsentHandler consent = new ConsentHandler();

    void onDestroy() {
        iap.onDestroy();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        iap.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the pro flag here and the consent flag through saveConsent, which opens its own
     * editor on the same "data" file; both writes go through apply, so they are asynchronous and
     * separate.
     */
    void save() {
        //Create storage
        SharedPreferences.Editor editor = getSharedPreferences("data",MODE_PRIVATE).edit();

        //Store pro
        editor.putBoolean("hasPro", this.hasProVersion);

        //Store consent
        consent.saveConsent();

        //Commit
        editor.apply();
    }

    /**
     * Missing keys default to no pro version and to consent granted.
     */
    void load() {
        //Get storage
        SharedPreferences savedPrefs = getSharedPreferences("data",MODE_PRIVATE);

        //Load pro
        this.hasProVersion = savedPrefs.getBoolean("hasPro", false);

        //Load consent
        consent.loadConsent();
    }


    /**
     * Buys the first SKU. purchase only starts a billing flow once loadIAP has filled
     * productDetails for that id; before that, nothing happens.
     */
    void upgradeToPro() {
        this.iap.purchase(iap.getSKU(0));
    }


    /**
     * Opens this package's store page through the market scheme. If no app handles that scheme, it
     * falls back to the web store page, and any error there is swallowed.
     */
    void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception ignored) {}
        }
    }

    /**
     * Opens a chooser for a plain-text message with a fixed recipient and the app name as subject;
     * any exception, such as from a null activity, is ignored.
     */
    void email() {
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("plain/text");
            String[] email_address = {"contact@toolkit.example"};
            email.putExtra(Intent.EXTRA_EMAIL, email_address);
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            email.putExtra(Intent.EXTRA_TEXT, "");
            activity.startActivity(Intent.createChooser(email, ""));
        } catch (Exception ignored){}
    }

    /**
     * Opens the project website in a viewer; any failure to start the activity is ignored.
     */
    void website() {
        Uri uri = Uri.parse("https://www.toolkit.example");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception ignored){}
    }

    /**
     * Resolves a string resource and delegates; an exception from an invalid id is swallowed.
     */
    void showToast(int s) {
        try {
            showToast(getString(s));
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts the toast to the current activity's UI thread, so billing and network callbacks can
     * call it; if activity is null, the outer catch absorbs the exception.
     */
    void showToast(final String s) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored){}
    }

    /**
     * Public entry point that always issues a GET.
     */
    @SuppressWarnings("unused")
    public static String makeWebServiceCall(String urlString) {
        return makeWebServiceCall(urlString, GETRequest);
    }

    /**
     * Returns the body with line breaks removed, because readLine strips terminators and lines are
     * appended without separators. A non-200 status gives an empty string. An exception gives
     * whatever was read before it.
     */
    private static String makeWebServiceCall(String urlString, int method) {
        String line;
        StringBuilder response = new StringBuilder();
        try {
            URL url = new URL(urlString);
            // The setting toolkit.server (e.g. http://127.0.0.1:8765) replaces scheme and host.
            String server = System.getProperty("toolkit.server");
            // getFile keeps path and query, so a URL whose path is /a?b is sent to the server
            // value followed by /a?b.
            if (server != null)
                url = new URL(server + url.getFile());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both the read and connect timeouts come to 15001 ms.
            conn.setReadTimeout(15000 + 1);
            conn.setConnectTimeout(15000 + 1);
            conn.setDoInput(true);
            // An output stream would turn a GET into a POST.
            conn.setDoOutput(method == POSTRequest);

            if (method == POSTRequest) {
                conn.setRequestMethod("POST");
            } else if (method == GETRequest) {
                conn.setRequestMethod("GET");
            }

            // getResponseCode sends the request and blocks until the status line arrives, so
            // callers need a background thread.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * @noinspection EmptyMethod, CanBeFinal
     */
    public class AdHandler {
        /**
         * Preloaded interstitial: set when a load completes and cleared once shown, so
         * showInterstitial treats null as not ready.
         */
        private InterstitialAd mInterstitialAd;

        /**
         * Called from the consent callback. It initializes the SDK only for non-pro users whose
         * consent information allows ad requests.
         */
        void setup(){
            if (!hasProVersion && consent.consentInformation.canRequestAds()) {
                // Initialize the Google Mobile Ads SDK only once.
                if (isMobileAdsInitializeCalled.getAndSet(true)) {
                    return;
                }
                MobileAds.initialize(singleton);
            }
        }

        void loadInterstitialAd(){

        }

        /**
         * Loads one interstitial. After each dismissal, the callback loads the next one, so a
         * fresh ad is normally waiting for the following showInterstitial.
         */
        void createInterstitialAd() {
            if(hasProVersion) return;

            AdRequest adRequest = new AdRequest.Builder().build();

            // The ad unit id comes from the ads_interstitial string resource.
            InterstitialAd.load(activity, getString(R.string.ads_interstitial), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;

                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    createInterstitialAd();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    mInterstitialAd = null;
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            new Handler().postDelayed(AdHandler.this::loadInterstitialAd, 10000);
                        }
                    }
            );
        }

        /**
         * Looks up the banner in the current activity's layout, so activities without that view id
         * get no banner. For pro users the view is removed from its parent; this works only when
         * the parent is a LinearLayout, otherwise the cast exception is ignored and the view
         * stays.
         */
        void createBannerAd(){
            adView = activity.findViewById(R.id.adView);
            if(adView == null) return;
            if(!hasProVersion){//Show banner
                adView.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded() {
                        // The banner becomes visible only after a successful load.
                        if(adView != null) adView.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        hideAd();
                        // After each failed load, the banner is hidden and a new request is made
                        // 20 s later, so failures retry indefinitely.
                        new Handler().postDelayed(AdHandler.this::showAd, 20000);
                    }
                });
                showAd();
            } else {
                try {
                    ((LinearLayout) adView.getParent()).removeView(adView);
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Without stored consent, the request carries the npa=1 extra to the AdMob adapter; with
         * consent, the extras bundle is empty. For pro users it destroys and hides an existing
         * banner instead.
         */
        private void showAd() {
            if(!hasProVersion){
                Bundle extras = new Bundle();
                if(!consent.consent){
                    extras.putString("npa", "1");
                }

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                if(adView != null){
                    adView.loadAd(adRequest);
                }
            } else if(adView!=null){
                adView.destroy();
                adView.setVisibility(View.GONE);
            }
        }

        private void hideAd(){
            if(adView != null) adView.setVisibility(View.GONE);
        }

        /**
         * Throttle state for showInterstitial: more than 40000 ms since the last shown ad and at
         * least 3 counted calls. lastAd starts at 0, so the time check passes from the first call.
         */
        int minTimeBetweenAds = 40000;
        int clicksPerAd = 3;
        int adClicks = 0;
        double lastAd = 0;

        private AdView adView;


        void showInterstitial() {
            showInterstitial(false);
        }

        /**
         * Example: the first two calls only raise adClicks to 1 and 2. The third call, if more
         * than 40 s have passed and an ad is loaded, resets the counter and shows the ad. Calls
         * made inside the 40 s window still increment adClicks, so the first call after the window
         * shows an ad at once.
         */
        void showInterstitial(boolean lastTry) {
            if(hasProVersion) return;
            // Show an interstitial advertisement
            adClicks++;

            //Make sure ads are never too close together
            if(System.currentTimeMillis() - lastAd > minTimeBetweenAds) {

                //Only show an ad every given amount of clicks
                if(adClicks >= clicksPerAd) {

                    //Show ad if it exists
                    if(mInterstitialAd != null) {
                        adClicks = 0; // Reset click counter for next ad
                        lastAd = System.currentTimeMillis(); // Store ad timestamp
                        mInterstitialAd.show(activity);
                    } else if(lastTry) { // Refresh the interstitial if no previous one exists
                        // The retry passes false, so one lastTry call triggers at most one reload
                        // and one retry, and the retry counts as another click.
                        createInterstitialAd();

                        //Try again once after a short pause
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInterstitial(false);
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    /**
     * @noinspection ResultOfMethodCallIgnored, ConstantConditions, ServiceCast
     */
    public class IAPHandler {
        /**
         * Receives results of launched billing flows. Each purchase in an OK result goes through
         * handlePurchase with restore false; any other response shows a toast.
         */
        private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,@Nullable List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    showToast("Error");
                } else {
                    showToast("error");
                }
            }
        };

        /**
         * Formatted prices indexed like skus; getPrice falls back to storedPrices while the
         * fetched price is still empty.
         */
        String[] prices = {"", "", "", ""};
        String[] storedPrices = {"", "", "", ""};

        private BillingClient billingClient;

        private Bundle querySkus;
        /**
         * Only index 0 names a product; loadIAP queries just that id, and purchase matches
         * ProductDetails by it.
         */
        private String[] skus = {"upgrade.pro", "", "", ""};
        /**
         * Filled by loadIAP at the index of the matching sku; entries stay null until the query
         * returns.
         */
        private ProductDetails[] productDetails = {null, null, null};



        /**
         * Builds the client with the purchase listener and pending-purchase support, then
         * connects; onCreate calls this once.
         */
        void setup() {
            billingClient = BillingClient.newBuilder(singleton)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            connectBC();

        }

        /**
         * A successful setup restores owned purchases and then fetches product details. A
         * disconnect schedules a new connection attempt 10 s later; a non-OK setup result
         * schedules nothing.
         */
        void connectBC() {
            if(billingClient == null) return;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    Log.d("DDDD", "ST " + billingResult.toString());
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        restore();
                        loadIAP();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    new Handler().postDelayed(() -> IAPHandler.this.connectBC(), 10000);
                }
            });
        }

        // Reloads activity to hide ads asap
        private void reloadPro(){
            // Saves first so the pro flag survives a process restart, then starts Main with
            // CLEAR_TOP, which finishes activities above an existing Main, and adds the EXIT
            // extra.
            try {
                save();
                Intent i = new Intent(getApplicationContext(), Main.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXIT", true);
                activity.startActivity(i);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        void onActivityResult(int requestCode, int resultCode, Intent data) {
        }


        private void restore(){
            getUpgradeData();
        }

        /**
         * Queries owned one-time products and passes each one with restore true, so an already
         * acknowledged purchase still grants pro, for example after reinstalling.
         */
        private void getUpgradeData() {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            for (Purchase purchase : purchases) {
                                Log.d("DDDD SIZE", purchase.getProducts().size() + "  dfg " + purchase.isAcknowledged());
                                handlePurchase(purchase, true);
                            }
                        }
                    }
            );
        }

        /**
         * Linear search by product id. Null entries are skipped, and if nothing matches, no flow
         * starts.
         */
        void purchase(String sku) {
            for(ProductDetails details : productDetails) {
                if(details == null) Log.d("DDDDDD", "DFDFDFDF");
                else {
                    Log.d("DDDDDD", "DFDFF" + details.getProductId() + "   " + sku);
                    if (details.getProductId().equals(sku)) {
                        purchase(details);
                        break;
                    }
                }
            }
        }

        /**
         * Launches the purchase sheet on the current activity. The outcome arrives later in
         * purchasesUpdatedListener; only an immediate launch failure shows a toast here.
         */
        void purchase(ProductDetails details) {
            Log.d("DDDDDD", "DFDFF" +details.getName());
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(details)
                    .build());

            BillingFlowParams params = BillingFlowParams
                    .newBuilder()
                    .setProductDetailsParamsList(productDetailsParams)
                    .build();

            // Launch the billing flow
            if (billingClient.launchBillingFlow(activity, params).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                showToast("Error");
            }
        }

        void onDestroy() {
        }

        String getSKU(int i) {
            return skus[i];
        }

        /**
         * Prefers the fetched price. For example, before loadIAP answers, prices[0] is empty, so
         * storedPrices[0] is returned.
         */
        String getPrice(int i) {
            if (prices[i].equals("")) {
                return storedPrices[i];
            }
            return prices[i];
        }

        /**
         * Requests details for skus[0] only. Each returned product is matched to skus by id and
         * stores its formatted one-time price, or the text Price error if it has no one-time
         * offer. An empty result shows a toast and leaves prices unchanged.
         */
        private void loadIAP() {
            Log.d("DDDD"," LOAD");

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId(skus[0])
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build()))
                    .build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    if(productDetailsList.size() == 0) {
                        showToast("Error");
                        return;
                    }
                    Log.d("DDDD",productDetailsList.size() + "    " + productDetailsList.get(0).getName());
                    for(ProductDetails details:productDetailsList) {
                        String SKU = details.getProductId();
                        String price = "";
                        try{
                            price =  details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        } catch (Exception e){
                            showToast("Price error");
                            price = "Price error";
                        }

                        for (int i = 0; i < skus.length; i++) {
                            if (SKU.equals(skus[i])) {
                                prices[i] = price;
                                productDetails[i] = details;
                            }
                        }
                    }
                }
            });
        }

        boolean handlePurchase(Purchase purchase) {
           return handlePurchase(purchase, false);
        }
        /**
         * Acts on a PURCHASED purchase only if it is unacknowledged, or on any PURCHASED one
         * during restore. It grants and saves pro once and acknowledges new purchases, ignoring
         * the response. It relaunches Main and returns true only when pro was newly granted.
         * Example: a restored purchase while hasProVersion is already true returns false without a
         * relaunch.
         */
        boolean handlePurchase(Purchase purchase, boolean restore) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && (!purchase.isAcknowledged() || restore)) {
                boolean hadProv = hasProVersion;
                if (!hasProVersion) {
                    hasProVersion = true;
                    save();
                }
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                        }
                    });
                }
                if(!hadProv) {
                    reloadPro();
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds the upgrade dialog from the pro_version layout, and Buy calls upgradeToPro. The
         * price line is set only after prices[0] has been fetched; until then the layout's own
         * text stays.
         */
        void showPro() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.pro_version)
                    .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            upgradeToPro();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.pro_version, null);


            String price = prices[0];
            if (!price.equals("")) {
                @SuppressLint("SetTextI18n") String text = getString(R.string.for_only) + " " + price;
                ((TextView) v.findViewById(R.id.priceText)).setText(text);
            }

            builder.setView(v);

            builder.show();
        }
    }

    /**
     * @noinspection unused
     */
    public class ConsentHandler{
        /**
         * Persisted through saveConsent and loadConsent; when false, banner requests add the npa
         * extra.
         */
        boolean consent = true;
        boolean consentEnabled = true;
        /**
         * Null until setup runs; AdHandler.setup calls canRequestAds on it.
         */
        public ConsentInformation consentInformation;
        boolean setupRan = false;

        /**
         * Runs once per process. It refreshes consent status and shows the form if one is
         * required. Then it calls ads.setup whether or not the form reported an error. If the
         * status update itself fails, ads.setup is not reached and the SDK stays uninitialized.
         */
        void setup() {
            if(setupRan) return;
            setupRan = true;

            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            formError -> {
                                if (formError != null) {
                                    // Consent gathering failed.
                                    Log.d("CONSENT ERROR", String.format("%s: %s",
                                            formError.getErrorCode(),
                                            formError.getMessage()));
                                }

                                ads.setup();
                            }
                    ),
                    requestConsentError -> {
                        // Consent gathering failed.
                        Log.d("CONSENT", String.format("%s: %s",
                                requestConsentError.getErrorCode(),
                                requestConsentError.getMessage()));
                    });
        }

        void saveConsent() {
            SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
            editor.putBoolean("consent", consent);
            editor.apply();
        }

        void loadConsent() {
            // Defaults to true when no value has been saved.
            consent = getSharedPreferences("data", MODE_PRIVATE).getBoolean("consent", true);
        }

        void showAdSettings(){

        }

        void showConsent(){

        }
    }

}
