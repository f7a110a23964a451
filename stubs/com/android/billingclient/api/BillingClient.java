// Stands in for com.android.billingclient.api.BillingClient of the Play Billing client library 1.x
// (com.android.billingclient:billing, int response codes), which is not served.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A client for a store where nothing can be paid for. It connects, describes the subscription
 * SKUs it is asked about, answers with the purchases of {@link #sOwnedPurchases} (none, unless a
 * test put some there), and ends every purchase flow without a purchase.
 * <p>
 * Its catalogue: a SKU id holding "week", "month" or "year" is a subscription of that period; any
 * other id is unknown to it.
 */
public class BillingClient {

    /** Response codes, as in the 1.x library. */
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * The purchases this store holds. Nothing in main code adds to it; a test may, from test code
     * in this package, to play a paid user.
     */
    static final List<Purchase> sOwnedPurchases = new ArrayList<>();

    /** {period word in the SKU id, ISO 8601 period, price}. */
    private static final String[][] PLANS = {
            {"week", "P1W", "$1.99"},
            {"month", "P1M", "$4.99"},
            {"year", "P1Y", "$29.99"},
    };

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private int mState = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return mState == CONNECTED;
    }

    /** Connects later on the main thread; a client that was ended can't connect again. */
    public void startConnection(final BillingClientStateListener listener) {
        if (mState == CONNECTED) {
            listener.onBillingSetupFinished(BillingResponse.OK);
            return;
        }
        if (mState != DISCONNECTED) {
            listener.onBillingSetupFinished(BillingResponse.DEVELOPER_ERROR);
            return;
        }
        mState = CONNECTING;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == CONNECTING) {
                    mState = CONNECTED;
                    listener.onBillingSetupFinished(BillingResponse.OK);
                }
            }
        });
    }

    public void endConnection() {
        mState = CLOSED;
    }

    /** Answers later on the main thread with the details of the asked SKUs it knows. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
                }
            });
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] plan = planOf(sku);
            if (plan != null && SkuType.SUBS.equals(params.getSkuType())) {
                details.add(new SkuDetails(sku, SkuType.SUBS, plan[2], plan[1]));
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    listener.onSkuDetailsResponse(BillingResponse.OK, details);
                }
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : sOwnedPurchases) {
            if (typeOf(purchase.getSku()).equals(skuType)) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    /**
     * There is no store sheet to pay in, so no flow is launched: the code of the failure is both
     * returned and told to the {@link PurchasesUpdatedListener}, with a null list.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code;
        if (!isReady()) {
            code = BillingResponse.SERVICE_DISCONNECTED;
        } else if (planOf(params.getSku()) == null || !typeOf(params.getSku()).equals(params.getSkuType())) {
            code = BillingResponse.ITEM_UNAVAILABLE;
        } else if (isOwned(params.getSku())) {
            code = BillingResponse.ITEM_ALREADY_OWNED;
        } else {
            code = BillingResponse.BILLING_UNAVAILABLE;
        }
        mListener.onPurchasesUpdated(code, null);
        return code;
    }

    private static boolean isOwned(String sku) {
        for (Purchase purchase : sOwnedPurchases) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static String typeOf(String sku) {
        return planOf(sku) != null ? SkuType.SUBS : SkuType.INAPP;
    }

    private static String[] planOf(String sku) {
        if (sku != null) {
            for (String[] plan : PLANS) {
                if (sku.contains(plan[0])) {
                    return plan;
                }
            }
        }
        return null;
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(mListener);
        }
    }
}
