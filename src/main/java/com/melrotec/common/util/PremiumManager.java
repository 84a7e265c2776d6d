package com.melrotec.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Whether the user owns the "premium" item. The answer is stored, so isPremium works at once;
 * refresh asks the Play billing service again and tells the listener.
 */
public class PremiumManager {

    public interface PremiumListener {
        void onPremiumChanged(boolean premium);
    }

    private static final String TAG = "PremiumManager";
    private static final String KEY_PREMIUM = "premium";
    private static final String SKU_PREMIUM = "premium";

    private final Context context;
    private final SharedPreferences preferences;
    private IInAppBillingService billingService;
    private PremiumListener listener;
    /** A refresh asked for before the service was connected; it runs on connection. */
    private boolean refreshPending;
    private boolean bound;

    private final ServiceConnection billingConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (billingService != null && refreshPending) {
                refreshPending = false;
                refresh();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    public PremiumManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public boolean isPremium() {
        return preferences.getBoolean(KEY_PREMIUM, false);
    }

    public void setPremium(boolean premium) {
        preferences.edit().putBoolean(KEY_PREMIUM, premium).apply();
    }

    public void setPremiumListener(PremiumListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the billing service whether "premium" is among the owned "inapp" items, stores the
     * answer and tells the listener. The first call binds the service and waits for it.
     */
    public void refresh() {
        if (billingService == null) {
            refreshPending = true;
            if (!bound) {
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                bound = context.bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);
            }
            return;
        }
        try {
            Bundle owned = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
            if (owned.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                setPremium(items != null && items.contains(SKU_PREMIUM));
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cannot read purchases", e);
        }
        if (listener != null) {
            listener.onPremiumChanged(isPremium());
        }
    }

    public void release() {
        if (bound) {
            context.unbindService(billingConnection);
            bound = false;
        }
        billingService = null;
    }
}
