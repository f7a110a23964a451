/*
 * Connects the drawing screen's tool dialogs to subscription billing and to a per-day free-use
 * count for each tool. The constructor builds a BillingManager whose listener handles purchase
 * updates. showSubsAndWatchAdDialog shows a subscribe or watch-ad choice to users who are not
 * subscribers, and a daily quota of free uses to subscribers or after a purchase in this session.
 * Tapping subscribe stores the tool type, opens the subscription detail dialog, and starts a
 * purchase flow that records its SKU in mCurrentSku. onPurchasesUpdated matches incoming purchases
 * against that SKU to refresh the tools and close the dialog. Both dialogs share mAlertDialog, and
 * destroy() releases the billing manager.
 */
package com.daltedex.module_pixelpaint.activity_assist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.billing.BillingManager;
import com.daltedex.module_pixelpaint.billing.BillingStatus;
import com.daltedex.module_pixelpaint.billing.Sku;
import com.daltedex.module_pixelpaint.common.Settings;
import com.daltedex.module_pixelpaint.data.GameProps;
import com.daltedex.module_pixelpaint.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawActAdSubsHelper
{
    /**
     * Hosting activity, used to inflate views, open SharedPreferences and refresh the tool view
     * after a purchase or free use.
     */
    DrawActivity context;
    /**
     * Holds whichever dialog was shown last; both dialog builders reassign it, so
     * dismissDialog(mAlertDialog) closes the most recent one.
     */
    private AlertDialog mAlertDialog;
    private BillingManager mBillingManager;
    /**
     * SKU of the purchase flow that last started with result 0; onPurchasesUpdated matches it once
     * and then clears it.
     */
    private String mCurrentSku;
    private String materialId;
    private String currentToolId;
    /**
     * Tool type of the dialog where subscribe was tapped, handed to subSuccessCallback when the
     * matching purchase arrives.
     */
    int currentBuyProp;

    /**
     * Today's date in this pattern names the SharedPreferences file for daily counts, so a new day
     * starts with a new file and every count reads 0.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

    private boolean isBombRewarded;
    private boolean isShieldRewarded;
    private boolean isPromptRewarded;
    private boolean isEraserRewarded;

    HashMap<Integer, String> recordMap = new HashMap<>();

    /**
     * Set when a matching purchase arrives; from then on the tool dialog takes the free-quota
     * branch even if Settings.isUnlimitedUser() still returns false.
     */
    boolean buySuccess = false;


    public DrawActAdSubsHelper(DrawActivity context, String materialId)
    {
        this.context = context;
        this.materialId = materialId;

        checkAndShowEnterAds();
        requestBackToHomeAds();

        initBilling();

        recordMap.put(GameProps.BOMB, "bomb");
        recordMap.put(GameProps.PROMPT, "prompt");
        recordMap.put(GameProps.PROTECT, "protect");
        recordMap.put(GameProps.MAGIC_ERASER, "magic_eraser");
    }

    private void initBilling()
    {
        mBillingManager = new BillingManager(
                context, new BillingManager.BillingUpdatesListener()
        {
            @Override
            public void onBillingClientSetupFinished(int errorCode)
            {

            }

            @Override
            public void onPurchasesUpdated(int errorCode, List<Purchase> purchases)
            {
                if (BaseUtil.isDebugMode())
                {
                    Log.i("DrawActivity", "onPurchasesUpdated: " + errorCode + " " + purchases);
                }

                // Only an update with code 0 and a non-null list is matched against the pending
                // SKU; any other update still clears the pending SKU in the else branch.
                if (errorCode == 0 && purchases != null)
                {
                    List purchasesCaches = BillingStatus.get().getPurchases();

                    if (BaseUtil.isDebugMode())
                    {
                        Log.i("DrawActivity", "onPurchasesUpdated: currentSku " + mCurrentSku);
                        Log.i("DrawActivity", "onPurchasesUpdated: purchasesCaches " + purchasesCaches);
                    }

                    // With no pending SKU, the update only refreshes the BillingStatus cache
                    // below.
                    if (!TextUtils.isEmpty(mCurrentSku))
                    {
                        for (Purchase item : purchases)
                        {
                            // A purchase whose SKU equals the pending one refreshes the tool view
                            // for currentBuyProp, sets buySuccess and closes the current dialog.
                            if (item.getSku().equals(mCurrentSku))
                            {
                                Map<String, String> search = new HashMap<>();
                                search.put("sku", mCurrentSku);
                                search.put("image_id", materialId);
                                search.put("page", "draw");

                                SkuDetails skuDetail = BillingStatus.get().getSkuDetail(item.getSku(), "subs");
                                if (skuDetail != null)
                                {
                                    search.put("price", skuDetail.getPrice());
                                }

                                subSuccessCallback(currentBuyProp);
                                buySuccess = true;

                                hideCurrentAd();

                                dismissDialog(mAlertDialog);
                            }
                        }
                        // Cleared after the loop whether or not a purchase matched, so a later
                        // update is not credited to this flow.
                        mCurrentSku = null;
                    }

                    // The purchase cache is updated on every successful update, matched or not.
                    BillingStatus.get().updatePurchase(purchases);

                } else
                {
                    if (!TextUtils.isEmpty(mCurrentSku))
                    {
                        Map<String, String> search = new HashMap<>();
                        search.put("error_code", String.valueOf(errorCode));
                        search.put("sku", mCurrentSku);
                        search.put("page", "draw");
                        mCurrentSku = null;
                    }
                }
            }

            @Override
            public void onConsumeFinished(String token, int result)
            {

            }
        });
    }

    private void hideCurrentAd()
    {
    }

    /**
     * The type argument is not used; any success just asks the activity to redraw its tool view.
     */
    private void subSuccessCallback(int type)
    {
        context.refreshToolView();
    }


    private void checkAndShowEnterAds()
    {
    }


    private void requestBackToHomeAds()
    {
    }


    //    广告弹窗
    public void showSubsAndWatchAdDialog(Drawable resource, int type, boolean showSub,
                                         boolean showAd)
    {
        // Maps tool type to a title: 0 bomb, 1 magic eraser, 2 light, 3 protect. Any other type
        // leaves titleId at 0.
        int titleId = 0;
        switch (type)
        {
            case 0:
                titleId = R.string.dialog_bomb;
                break;
            case 2:
                titleId = R.string.dialog_light;
                break;
            case 3:
                titleId = R.string.dialog_protect;
                break;
            case 1:
                titleId = R.string.dialog_magic_eraser;
                break;
        }

        boolean isProUser = Settings.isUnlimitedUser();

        View dialog = LayoutInflater.from(context).
                inflate(R.layout.dialog_layout_subs_and_ad, null, false);
        ImageView imageView = dialog.findViewById(R.id.image);
        TextView title = dialog.findViewById(R.id.title);
        TextView text_info = dialog.findViewById(R.id.message);
        View subscribeLayout = dialog.findViewById(R.id.subscribe_layout);
        View adLayout = dialog.findViewById(R.id.ad_layout);

        title.setText(titleId);

        // Users who are not subscribers and have no purchase this session see the subscribe and ad
        // rows, each shown only when its flag is true.
        if (!isProUser && !buySuccess)
        {
            subscribeLayout.setVisibility(showSub ? View.VISIBLE : View.GONE);
            adLayout.setVisibility(showAd ? View.VISIBLE : View.GONE);

            subscribeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The type is stored before the dialog closes, so the later purchase callback
                    // refreshes the tool that was asked for.
                    currentBuyProp = type;
                    dismissDialog(mAlertDialog);
                    showSubsDetailDialog();
                }
            });

            adLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    watchAdCallback(type);
                }
            });

            title.setText(titleId);
            text_info.setText(R.string.dialog_get_tools);

        } else
        {
            //    每日小工具限制
            if (getTodaysToolUse(type) < 10)
            {

                // Subscribers get 10 uses per tool per day. For example, with 3 used today the
                // second label shows 7 remaining.
                text_info.setText("恭喜成为VIP用户。获取 " + context.getResources().getString(titleId) + " 每天免费10次。");
                subscribeLayout.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.GONE);

                ((TextView) subscribeLayout.findViewById(R.id.subscribe_layout_text_1)).setText("免费使用");
                ((TextView) subscribeLayout.findViewById(R.id.subscribe_layout_text_2)).setText(10 - getTodaysToolUse(type)
                        + " 剩余时间");

                subscribeLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismissDialog(mAlertDialog);
                        // Closes the dialog, writes today's count plus one, then refreshes the
                        // tools. A fresh read means a count of 9 becomes 10, which ends the quota.
                        setTodaysToolUse(type, getTodaysToolUse(type) + 1);
                        subSuccessCallback(type);
                    }
                });

            } else
            {
                // Once the count reaches 10, only the ad row can appear, and only when showAd is
                // true.
                text_info.setText("You have run out today's free chance for " + context.getResources().getString(titleId));
                subscribeLayout.setVisibility(View.GONE);
                adLayout.setVisibility(showAd ? View.VISIBLE : View.GONE);

                adLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        watchAdCallback(type);
                    }
                });
            }
        }

        TextView subTextView1 = adLayout.findViewById(R.id.ad_layout_text1);
        TextView subTextView2 = adLayout.findViewById(R.id.ad_layout_text2);

        subTextView1.setText("观看视频");
        subTextView2.setText("访问推荐");

        // Glide loads the tool's drawable into the header image.
        Glide.with(context).load(resource).into(imageView);

        // The transparent window background lets the layout's own shape show in place of the
        // default dialog frame.
        mAlertDialog = new AlertDialog.Builder(context).setView(dialog).create();
        if (mAlertDialog.getWindow() != null)
        {
            mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        mAlertDialog.show();
    }


    // 获取每日使用次数
    private int getTodaysToolUse(int type)
    {
        // The key per type matches setTodaysToolUse. A missing key or an unknown type yields 0.
        int usedCount = 0;
        String date = simpleDateFormat.format(new Date());
        SharedPreferences p = context.getSharedPreferences(date, Context.MODE_PRIVATE);

        switch (type)
        {
            case 0:
                usedCount = p.getInt("BOMB", 0);
                break;
            case 3:
                usedCount = p.getInt("PROTECT", 0);
                break;
            case 2:
                usedCount = p.getInt("PROMPT", 0);
                break;
            case 1:
                usedCount = p.getInt("MAGIC_ERASER", 0);
                break;
        }
        return usedCount;
    }


    /**
     * Writes n under the key for this type in today's file. An unknown type writes nothing but
     * still commits. commit() is synchronous, so the next getTodaysToolUse reads the new value.
     */
    private void setTodaysToolUse(int type, int n)
    {
        String date = simpleDateFormat.format(new Date());
        SharedPreferences p = context.getSharedPreferences(date, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();

        switch (type)
        {
            case 0:
                editor.putInt("BOMB", n);
                break;
            case 2:
                editor.putInt("PROMPT", n);
                break;
            case 3:
                editor.putInt("PROTECT", n);
                break;
            case 1:
                editor.putInt("MAGIC_ERASER", n);
                break;
        }
        editor.commit();
    }


    private void showSubsDetailDialog()
    {
        View sub_dialog = LayoutInflater.from(context).
                inflate(R.layout.dialog_subscribe_detail, null, false);
        // All three subscription details come from the BillingStatus cache. Prices and button
        // listeners are set only when the first detail is present; otherwise the dialog opens with
        // the bare layout.
        SkuDetails monthDetail = BillingStatus.get().getSkuDetail(Sku.UNLIMITED_01.getSku(), "subs");
        SkuDetails yearDeatil = BillingStatus.get().getSkuDetail(Sku.UNLIMITED_02.getSku(), "subs");
        SkuDetails lifetimeDetail = BillingStatus.get().getSkuDetail(Sku.UNLIMITED_03.getSku(), "subs");

        if (monthDetail != null)
        {
            TextView monthTextPrice = sub_dialog.findViewById(R.id.month_price);
            TextView yearTextPrice = sub_dialog.findViewById(R.id.year_price);
            TextView lifetimeTextPrice = sub_dialog.findViewById(R.id.week_price);

            TextView monthSubText = sub_dialog.findViewById(R.id.real_month_price);
            TextView yearSubText = sub_dialog.findViewById(R.id.real_year_price);
            TextView lifetimeSubText = sub_dialog.findViewById(R.id.real_week_price);

            monthSubText.setText(yearDeatil.getPrice());
            yearSubText.setText(lifetimeDetail.getPrice());
            lifetimeSubText.setText(monthDetail.getPrice());

            monthTextPrice.setText(Util.getWeekPriceFromDays(yearDeatil.getPrice(), 30));
            yearTextPrice.setText(Util.getWeekPriceFromDays(lifetimeDetail.getPrice(), 365));
            lifetimeTextPrice.setText(monthDetail.getPrice());

            //初始化购买信息
            View subYearBtn = sub_dialog.findViewById(R.id.sub_year_btn);
            View subMonthBtn = sub_dialog.findViewById(R.id.sub_month_btn);
            View subLifetime = sub_dialog.findViewById(R.id.sub_week_btn);

            subMonthBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startSubsOperation(Sku.UNLIMITED_02.getSku());
                }
            });

            subLifetime.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startSubsOperation(Sku.UNLIMITED_01.getSku());
                }
            });

            subYearBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startSubsOperation(Sku.UNLIMITED_03.getSku());
                }
            });

        }

        mAlertDialog = new AlertDialog.Builder(context).setView(sub_dialog).create();
        if (mAlertDialog.getWindow() != null)
        {
            mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        mAlertDialog.show();
    }


    // 开始订阅操作
    private void startSubsOperation(String sku)
    {
        // Captured in a final local so the asynchronous flow callback can use it.
        final String oldSku = sku;
        mBillingManager.initiatePurchaseFlow(sku, "subs",
                new BillingManager.PurchaseFlowListener()
        {
            @Override
            public void onPurchaseFlowEnd(int result)
            {
                // A nonzero result shows the manager's error toast and leaves mCurrentSku
                // unchanged. Result 0 stores the SKU so onPurchasesUpdated can match it.
                if (result != 0)
                {
                    Map<String, String> search = new HashMap<>();
                    search.put("sku", oldSku);
                    search.put("error_code", String.valueOf(result));
                    if (mBillingManager != null)
                    {
                        mBillingManager.errorToast(result);
                    }
                } else
                {
                    mCurrentSku = oldSku;
                }
            }
        });
    }


    private void watchAdCallback(int type)
    {
    }


    /**
     * Ignores null. Any exception from dismiss() is printed instead of thrown, so callers can
     * close a dialog whose window may already be gone.
     */
    public void dismissDialog(DialogInterface alertDialog)
    {
        if (alertDialog != null)
        {
            try
            {
                alertDialog.dismiss();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Releases the billing manager; call it when the hosting activity is torn down.
     */
    public void destroy()
    {
        if (mBillingManager != null)
        {
            mBillingManager.destroy();
        }
    }
}
