package com.daltedex.module_pixelpaint.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * One billing client connection for one Activity. It connects when built, reports the setup
 * result and then the owned subscriptions, and forwards every purchase update to its
 * {@link BillingUpdatesListener}. {@link #destroy()} ends the connection.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished(int resultCode);

        void onPurchasesUpdated(int resultCode, List<Purchase> purchases);

        void onConsumeFinished(String token, int result);
    }

    public interface PurchaseFlowListener {
        /** The launch result: 0 when the purchase flow was launched, else its failure code. */
        void onPurchaseFlowEnd(int result);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mUpdatesListener;
    private final BillingClient mBillingClient;
    private boolean mIsServiceConnected;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                mIsServiceConnected = responseCode == BillingResponse.OK;
                mUpdatesListener.onBillingClientSetupFinished(responseCode);
                if (mIsServiceConnected) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /** Reports the owned subscriptions through onPurchasesUpdated. */
    private void queryPurchases() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        mUpdatesListener.onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        mUpdatesListener.onPurchasesUpdated(responseCode, purchases);
    }

    public boolean isServiceConnected() {
        return mIsServiceConnected;
    }

    /** Asks for the details of the given SKUs of one type ("inapp" or "subs"). */
    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(itemType)
                .build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Launches the purchase of one SKU; the listener gets the launch result. How the purchase
     * ends comes later through onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(String skuId, String billingType, PurchaseFlowListener listener) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(skuId)
                .setType(billingType)
                .build();
        int result = mBillingClient.launchBillingFlow(mActivity, params);
        if (listener != null) {
            listener.onPurchaseFlowEnd(result);
        }
    }

    /** Shows a short toast telling what a billing failure code means; 0 shows nothing. */
    public void errorToast(int responseCode) {
        String message;
        switch (responseCode) {
            case BillingResponse.OK:
                return;
            case BillingResponse.SERVICE_DISCONNECTED:
                message = "未连接到支付服务，请稍后重试";
                break;
            case BillingResponse.USER_CANCELED:
                message = "已取消购买";
                break;
            case BillingResponse.SERVICE_UNAVAILABLE:
                message = "网络不可用，请稍后重试";
                break;
            case BillingResponse.BILLING_UNAVAILABLE:
                message = "当前设备不支持应用内购买";
                break;
            case BillingResponse.ITEM_UNAVAILABLE:
                message = "该商品暂时无法购买";
                break;
            case BillingResponse.DEVELOPER_ERROR:
                message = "购买请求有误";
                break;
            case BillingResponse.ITEM_ALREADY_OWNED:
                message = "您已拥有该商品";
                break;
            case BillingResponse.ITEM_NOT_OWNED:
                message = "您尚未拥有该商品";
                break;
            case BillingResponse.ERROR:
            default:
                message = "购买失败，请稍后重试";
                break;
        }
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    /** Ends the connection; later requests are answered with SERVICE_DISCONNECTED. */
    public void destroy() {
        mIsServiceConnected = false;
        mBillingClient.endConnection();
    }
}
