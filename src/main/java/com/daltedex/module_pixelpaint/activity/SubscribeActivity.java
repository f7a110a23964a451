/*
 * Shows a subscription offer screen where the user can skip to MainActivity or start buying the
 * UNLIMITED_01 subscription through BillingManager. onCreate turns the subscribe guide flag off,
 * builds the billing manager, and then wires the buttons. The manager's listener queries in-app
 * and subscription details, sets the weekly price text, and records purchases in the shared
 * BillingStatus singleton. mCurrentSku links a purchase flow that ended with code zero to the next
 * purchase update, and that update clears it. When Settings then reports UNLIMITED_01 as owned,
 * the screen opens MainActivity and finishes.
 */
package com.daltedex.module_pixelpaint.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.billing.BillingManager;
import com.daltedex.module_pixelpaint.billing.BillingStatus;
import com.daltedex.module_pixelpaint.billing.Sku;
import com.daltedex.module_pixelpaint.common.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeActivity extends BaseAppCompatActivity {

    /**
     * Created in initBilling, which runs before initWidget, so it is already set when the purchase
     * button can be tapped. It is released in onDestroy.
     */
    private BillingManager mBillingManager;
    /**
     * SKU of a purchase flow that ended with code zero. Null or empty means no flow from this
     * screen is waiting for its purchase update.
     */
    private String mCurrentSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscribe);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // FLAG_TRANSLUCENT_STATUS, FLAG_TRANSLUCENT_NAVIGATION and SYSTEM_UI_FLAG_IMMERSIVE exist
        // only from API 19, so older devices keep the default system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        // The flag is turned off as soon as the screen opens, whether or not the user goes on to
        // subscribe.
        Settings.setShowSubscribeGuide(false);
        initBilling();
        initWidget();
    }

    private void initWidget(){
        findViewById(R.id.go_straight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping the offer opens the main screen and finishes this one, so Back does not
                // return here.
                Intent intent = new Intent(SubscribeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBillingManager.initiatePurchaseFlow(Sku.UNLIMITED_01.getSku(), "subs", new BillingManager.PurchaseFlowListener() {
                    @Override
                    public void onPurchaseFlowEnd(int errorCode) {
                        // A non-zero code means the flow did not succeed; the code is handed to
                        // errorToast, and mCurrentSku stays as it was.
                        if ( errorCode != 0 ){
                            Map<String, String> attributes = new HashMap<String, String>();
                            attributes.put("sku", Sku.UNLIMITED_01.getSku());
                            attributes.put("error_code", String.valueOf(errorCode));
                            attributes.put("page", "subscribe");
                            if (mBillingManager != null) {
                                mBillingManager.errorToast(errorCode);
                            }
                        } else {
                            // Remembering the SKU lets onPurchasesUpdated tell that the next
                            // update follows this flow.
                            mCurrentSku = Sku.UNLIMITED_01.getSku();
                        }
                    }
                });
            }
        });
    }

    private void initBilling(){
        mBillingManager = new BillingManager(SubscribeActivity.this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(final int responseCode) {
                // Details are queried only after a zero setup code while the service is connected.
                // The two queries run independently, each with its own callback.
                if (responseCode == 0 && mBillingManager.isServiceConnected() ) {
                    mBillingManager.querySkuDetailsAsync("inapp", Sku.getSkuList("inapp"), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            if ( responseCode == 0 ){
                                // In-app details are stored under the "inapp" type so later
                                // BillingStatus lookups can find them by type.
                                BillingStatus.get().updateSkuDetails(skuDetailsList, "inapp");
                            }
                        }
                    });
                    mBillingManager.querySkuDetailsAsync("subs", Sku.getSkuList("subs"), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            if ( responseCode == 0 ){
                                BillingStatus.get().updateSkuDetails(skuDetailsList, "subs");
                                // Only the subscription list feeds the button, because the weekly
                                // price comes from a subscription period.
                                updateButtonText(skuDetailsList);
                            }
                        }
                    });
                }
            }
            @Override
            public void onConsumeFinished(String token, int result) {
            }
            @Override
            public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
                // A zero result with a non-null list is the success path. Any other result,
                // including zero with a null list, falls to the branch below.
                if (resultCode == 0 && purchases != null) {
                    if ( !TextUtils.isEmpty(mCurrentSku) )
                    {
                        for (Purchase purchase : purchases) {
                            if (!purchase.getSku().equals(mCurrentSku)) {
                                Map<String, String> attributes = new HashMap<String, String>();
                                attributes.put("sku", mCurrentSku);
                                attributes.put("page", "subscribe");
                                SkuDetails skuDetail = BillingStatus.get().getSkuDetail(purchase.getSku(), "subs");
                                if (skuDetail != null) {
                                    attributes.put("price", skuDetail.getPrice());
                                }
                            }
                        }
                        // Cleared after the first successful update, so later updates are not tied
                        // to the old flow.
                        mCurrentSku = null;
                    }
                    // Every successful update is recorded, even when no flow from this screen was
                    // pending.
                    BillingStatus.get().updatePurchase(purchases);
                    // This check follows updatePurchase. When it holds, the user goes to the main
                    // screen and this screen finishes.
                    if (Settings.isPurchaseUnlimited01()) {
                        Intent intent = new Intent(SubscribeActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (!TextUtils.isEmpty(mCurrentSku))
                {
                    Map<String, String> attributes = new HashMap<String, String>();
                    attributes.put("error_code", String.valueOf(resultCode));
                    attributes.put("sku", mCurrentSku);
                    attributes.put("page", "subscribe");
                    // A failed update while a flow is pending clears the SKU, so the next update
                    // is not read as that flow's result.
                    mCurrentSku = null;
                }
            }
        });
    }

    /**
     * Replaces the subscribe text with the price of an entry whose period is "P1W", the ISO 8601 form
     * of one week. If several match, the last one wins.
     */
    private void updateButtonText(List<SkuDetails> skuDetailsList) {
        // Starts empty, so the length check below returns when no entry has the P1W period.
        String week_price = "";
        for (SkuDetails sku : skuDetailsList){
            Log.d("touchpal", sku.getSubscriptionPeriod()+sku.getPrice());
            if ( sku.getSubscriptionPeriod().equals("P1W") ){
                week_price = sku.getPrice();
            }
        }
        // Prices of length 0 or 1 keep the layout's default text. For example, a list with only
        // monthly entries leaves week_price as "" and returns here.
        if ( week_price.length()<=1 ){
            return;
        }
        ((TextView)findViewById(R.id.sub_button_text_2)).setText("Only "+week_price+ "/week,you can be VIP.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is set in onCreate; destroy hands its teardown to BillingManager when the
        // activity goes away.
        if ( mBillingManager != null ){
            mBillingManager.destroy();
        }
    }
}
