package com.android.vending.billing;

// Stand-in for the Play Store's billing service, because the Play Store cannot be had here. The
// start binds an instance for the billing intent ("com.android.vending.billing.InAppBillingService.BIND",
// package com.android.vending), as the Play Store would. It answers as for a user who has paid
// nothing: getPurchases lists no item, getSkuDetails gives each asked item at $4.99, and
// getBuyIntent refuses (user canceled) unless the item is owned (then "item already owned").
// Only a test's own call to setOwnedForTest may make it report an item as owned.

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    private static final String TAG = "PlayBillingStandIn";

    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final String PRICE = "$4.99";
    private static final long PRICE_AMOUNT_MICROS = 4990000L;
    private static final String PRICE_CURRENCY_CODE = "USD";

    /** The "inapp" items owned; empty unless a test says otherwise. */
    private static final Set<String> OWNED = new LinkedHashSet<>();

    /**
     * For tests only: makes the service report the item (e.g. "premium") as owned or not.
     */
    public static void setOwnedForTest(String sku, boolean owned) {
        synchronized (OWNED) {
            if (owned) {
                OWNED.add(sku);
            } else {
                OWNED.remove(sku);
            }
        }
    }

    private static boolean isOwned(String type, String sku) {
        synchronized (OWNED) {
            return "inapp".equals(type) && OWNED.contains(sku);
        }
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("productId", sku);
                    item.put("type", type);
                    item.put("title", sku.substring(0, 1).toUpperCase() + sku.substring(1));
                    item.put("price", PRICE);
                    item.put("price_amount_micros", PRICE_AMOUNT_MICROS);
                    item.put("price_currency_code", PRICE_CURRENCY_CODE);
                    details.add(item.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "cannot describe " + sku, e);
                }
            }
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle response = new Bundle();
        // No payment can be made here, so a purchase is always canceled.
        response.putInt("RESPONSE_CODE", isOwned(type, sku)
                ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : BILLING_RESPONSE_RESULT_USER_CANCELED);
        return response;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        if ("inapp".equals(type)) {
            synchronized (OWNED) {
                items.addAll(OWNED);
            }
        }
        for (String sku : items) {
            try {
                JSONObject purchase = new JSONObject();
                purchase.put("packageName", packageName);
                purchase.put("productId", sku);
                purchase.put("purchaseState", 0);
                purchase.put("purchaseToken", "inapp:" + packageName + ":" + sku);
                purchases.add(purchase.toString());
            } catch (JSONException e) {
                Log.e(TAG, "cannot describe " + sku, e);
            }
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        return response;
    }
}
