/*
 * Binds to the Play Store in-app billing service when created, and once the connection arrives it
 * looks up the price of the "premium" item and adds it to the purchase button's label. Tapping the
 * button asks the service for a buy intent and launches it under request code 1001. The result
 * comes back through onActivityResult, which reads the bought productId, sends amount and currency
 * to the analytics logger and then runs onPurchaseSuccess. billingService is the shared state: it
 * is null until the connection callback sets it, and every billing method either checks it or runs
 * only after a purchase flow that needed it. The layout shows one of three benefit rows, chosen
 * from the sets and challenges in the repository.
 */
package com.melrotec.common.ui.premium;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsLogger;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.model.SetsRepository;
import com.melrotec.common.util.PremiumManager;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.fitness.R;

import data.local.db.AppDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumFragment extends Fragment {

    /**
     * Holds the premium flag that onPurchaseSuccess writes.
     */
    private PremiumManager premiumStore;
    /**
     * Supplies the sets and the challenge check that pick which benefit row onViewCreated shows.
     */
    private SetsRepository setsRepository;
    /**
     * Set only by the connection callbacks, so it is null before binding completes and again after
     * the service disconnects.
     */
    IInAppBillingService billingService;
    /**
     * Android runs these callbacks on the main thread, so they can touch the view without
     * switching threads.
     */
    ServiceConnection billingConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy, then loads the price right away; if the view
            // does not exist yet, showPrice leaves the label unchanged.
            billingService = IInAppBillingService.Stub.asInterface(service);
            showPrice();
        }
    };

    /**
     * True when the repository has challenges; onViewCreated checks this only after the
     * premium-set check.
     */
    private boolean isSubscribed() {
        return setsRepository.hasChallenges();
    }

    /**
     * Returns on the first premium set found; an empty list gives false.
     */
    private boolean ownsPremiumSet() {
        List<ExerciseSet> sets = setsRepository.getExerciseSets();
        for (ExerciseSet set : sets) {
            if (set.isPremium()) {
                return true;
            }
        }
        return false;
    }

    private void showPrice() {
        Context context = getContext();
        // The connection callback can arrive before the fragment is attached or after it detaches,
        // so both the service and the context must be present.
        if (billingService == null || context == null) {
            return;
        }
        Bundle skuDetailsQuery = new Bundle();
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add("premium");
        skuDetailsQuery.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            // Arguments are the billing API version 3 (also used in startPurchase and
            // reportPurchasedSku), this app's package, the "inapp" item type and the query bundle.
            Bundle skuDetails = billingService.getSkuDetails(3, context.getPackageName(), "inapp", skuDetailsQuery);
            int response = skuDetails.getInt("RESPONSE_CODE");
            // Only response code 0 is treated as success; any other code leaves the button label
            // as it is.
            if (response == 0) {
                ArrayList<String> skuResponse = skuDetails.getStringArrayList("DETAILS_LIST");
                // Only a reply with exactly one entry is used, since exactly one id was asked for.
                if (skuResponse != null && skuResponse.size() == 1) {
                    String detailsResponse = skuResponse.get(0);
                    JSONObject jsonDetails = new JSONObject(detailsResponse);
                    String price = jsonDetails.getString("price");
                    // The view can be null if the callback arrives before onCreateView or after
                    // the view is destroyed.
                    View view = this.getView();
                    if (view != null) {
                        Button btn = view.findViewById(R.id.btn_premium);
                        // The label becomes the go-premium action text followed by the store's
                        // formatted price in parentheses.
                        btn.setText(getString(R.string.action_go_premium) + " (" + price + ")");
                    }
                }
            }
        } catch (RemoteException e) {
            // Failures are only printed, and the button keeps its label without a price.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onPurchaseSuccess() {
        // The flag is stored before navigating, so the dashboard built next already sees premium.
        premiumStore.setPremium(true);
        Toast.makeText(getContext(), R.string.premium_thank, Toast.LENGTH_SHORT).show();
        // Inside MainActivity the content is switched back to the dashboard; inside
        // PremiumActivity the activity returns RESULT_OK, which ExerciseSetsFragment handles under
        // request code 10.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showDashboard();
        } else {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void startPurchase() {
        // Until the service connects, a tap only shows a retry toast.
        if (billingService != null) {
            try {
                Bundle buyIntentBundle = billingService.getBuyIntent(3, getContext().getPackageName(), "premium", "inapp", null);
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                if (response == 0) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Request code 1001 must match the check in onActivityResult, and starting
                    // from the fragment sends the result back to this fragment.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0, null);
                } else if (response == 7) {
                    // Response 7 is handled the same as a finished purchase, without opening the
                    // purchase screen.
                    onPurchaseSuccess();
                } else {
                    // Every other response code shows only this toast.
                    Toast.makeText(getContext(), "In-app Billing not available", Toast.LENGTH_SHORT).show();
                    buyIntentBundle.toString();
                    new Exception("InvalidPurchaseResponseException");
                }
            } catch (RemoteException | IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "In-app Billing not ready, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts here, before any view exists, which is why showPrice checks both the
        // context and the view.
        premiumStore = new PremiumManager(getContext());
        setsRepository = AppDatabase.getInstance(getContext());
        Intent iapIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package makes it explicit; Android 5.0 and later
        // refuse to bind a service with an implicit intent.
        iapIntent.setPackage("com.android.vending");
        getContext().bindService(iapIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while the service is connected, which is when billingService is non-null.
        if (billingService != null) {
            getContext().unbindService(billingConnection);
        }
    }

    /**
     * Queries the store details again for the bought id to get its price for analytics; the broad
     * catch means a failure here never stops onPurchaseSuccess in onActivityResult.
     */
    private void reportPurchasedSku(String sku) {
        try {
            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add(sku);
            Bundle skuDetailsQuery = new Bundle();
            skuDetailsQuery.putStringArrayList("ITEM_ID_LIST", skuList);
            Bundle skuDetails = billingService.getSkuDetails(3, getContext().getPackageName(), "inapp", skuDetailsQuery);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> skuResponse = skuDetails.getStringArrayList("DETAILS_LIST");
                String detailsResponse = skuResponse.get(0);
                JSONObject jsonDetails = new JSONObject(detailsResponse);
                // Turns micros into units, for example 2990000 micros becomes 2.99; dividing by
                // 10^6 always ends in a finite decimal, so BigDecimal.divide cannot throw here.
                BigDecimal amount = BigDecimal.valueOf(jsonDetails.getLong("price_amount_micros")).divide(BigDecimal.valueOf(1000000L));
                String currencyCode = jsonDetails.getString("price_currency_code");
                String title = jsonDetails.getString("title");
                String sku_id = jsonDetails.getString("productId");
                // Throws IllegalArgumentException for an unknown currency code, and the catch
                // below handles it.
                Currency currency = Currency.getInstance(currencyCode);
                logPurchaseDetails(amount, currency, title, sku_id);
                logPurchase(amount, currency, sku_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button btnPremium = view.findViewById(R.id.btn_premium);
        btnPremium.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });
        View unlockView = view.findViewById(R.id.item_unlock);
        View challengesView = view.findViewById(R.id.item_challenges);
        View foreverView = view.findViewById(R.id.item_forever);
        // The checks have a fixed order (owned premium set, then challenges, then neither), and
        // exactly one of the three rows is left visible.
        if (ownsPremiumSet()) {
            unlockView.setVisibility(View.VISIBLE);
            challengesView.setVisibility(View.GONE);
            foreverView.setVisibility(View.GONE);
        } else if (isSubscribed()) {
            unlockView.setVisibility(View.GONE);
            challengesView.setVisibility(View.VISIBLE);
            foreverView.setVisibility(View.GONE);
        } else {
            unlockView.setVisibility(View.GONE);
            challengesView.setVisibility(View.GONE);
            foreverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1001 is handled, and a result other than RESULT_OK is ignored.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                try {
                    JSONObject jsonDetails = new JSONObject(purchaseData);
                    // productId identifies the bought item that reportPurchasedSku queries.
                    String sku = jsonDetails.getString("productId");
                    Log.d("PremiumFragment", "purchased sku:" + sku);
                    reportPurchasedSku(sku);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs once the result is OK, whether or not the purchase data parsed.
                onPurchaseSuccess();
            }
        }
    }

    private void logPurchaseDetails(BigDecimal amount, Currency currency, String title, String sku_id) {
    }

    // Report a purchase with the SDK.
    private void logPurchase(BigDecimal amount, Currency currency, String sku_id) {
        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
        Bundle params = new Bundle();
        // These keys are the analytics SDK's standard purchase parameters: the content type and
        // the product id.
        params.putString("fb_content_type", "product");
        params.putString("fb_content_id", sku_id);
        logger.logPurchase(amount, currency, params);
    }

}
