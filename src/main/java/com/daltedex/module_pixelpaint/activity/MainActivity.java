/*
 * Hosts the main screen, with a pager of three fragment pages under a custom tab strip, and ties
 * billing, permission prompts and background music to the activity lifecycle. onCreate sets up the
 * window, registers for EventBus messages, creates the BillingManager and builds the pager, and
 * then asks for storage, contacts and phone-state permissions. A CLICK_SUBS_IMAGE event opens a
 * subscribe dialog whose confirm button launches the purchase flow. The sku recorded when that
 * flow launches is then cleared by onPurchasesUpdated. finish() is overridden to ask for
 * confirmation, so the activity only closes through directFinish().
 */
package com.daltedex.module_pixelpaint.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.billing.BillingManager;
import com.daltedex.module_pixelpaint.billing.BillingStatus;
import com.daltedex.module_pixelpaint.billing.Sku;
import com.daltedex.module_pixelpaint.callback.OnBackHandler;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.common.Settings;
import com.daltedex.module_pixelpaint.fragment.LibraryFragment;
import com.daltedex.module_pixelpaint.fragment.MyWorkFragment;
import com.daltedex.module_pixelpaint.fragment.UserImportFragment;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.view.TintableImageView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainActivity extends BaseAppCompatActivity {
    /**
     * Request code passed to EasyPermissions for the whole permission batch; 0x100 is 256.
     */
    public static final int PERMISSION_STORAGE_REQUEST_CODE = 0x100;

    private SmartTabLayout mSmartTabLayout;
    private ViewPager mViewPager;

    /**
     * Same object as this, kept for use inside anonymous listeners such as the page-change
     * callback.
     */
    private Context context;
    private BillingManager mBillingManager;
    /**
     * Set in onResume and read in onPause, so each stay time covers one resumed period.
     */
    private long mStartTime;
    /**
     * Image id carried by the last CLICK_SUBS_IMAGE event; it is cleared only on the successful
     * branch of onPurchasesUpdated.
     */
    private String mShowDialogFromImageId;
    /**
     * Sku whose purchase flow launched with result 0. While non-empty, it is cleared by the next
     * onPurchasesUpdated call whatever that call's result.
     */
    private String mCurrentSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // register with the event bus
        EventBus.getDefault().register(this);
        //keep a stable layout
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // SKU details are not fetched here but later, from the setup-finished callback of the
        // listener passed to the manager.
        initBilling();
        initWidget();

        // Stores the first-entry time once: the key reads 0 when absent, and any later launch
        // finds a non-zero value and leaves it alone.
        if(PrefUtil.getKeyLong("first_enter_main_time",0) == 0){
            PrefUtil.setKey("first_enter_main_time",System.currentTimeMillis());
        }
        // Asked on every onCreate; the builder supplies OK and Cancel buttons for the
        // EasyPermissions rationale dialog.
        checkAndRequestPermission();
    }
    private void checkAndRequestPermission() {
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, PERMISSION_STORAGE_REQUEST_CODE,
                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_CONTACTS,Manifest.permission.READ_PHONE_STATE})
                .setPositiveButtonText(android.R.string.ok)
                .setNegativeButtonText(android.R.string.cancel)
                .build());
    }

    /**
     * Creates the BillingManager with a listener that fills BillingStatus with product details
     * once connected and passes purchase results to it. Response codes are compared against 0, the
     * Play Billing OK code.
     */
    private void initBilling() {
        mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(int resultCode) {
                // Queries run only after a successful setup and a live connection. The in-app and
                // subscription lists are requested separately, their answers may arrive in either
                // order, and each is stored under its own type.
                if (resultCode == 0) {
                    if (mBillingManager.isServiceConnected()) {
                        mBillingManager.querySkuDetailsAsync("inapp", Sku.getSkuList("inapp"),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                        if (responseCode == 0) {
                                            BillingStatus.get().updateSkuDetails(skuDetailsList, "inapp");
                                        }
                                    }
                                });
                        mBillingManager.querySkuDetailsAsync("subs", Sku.getSkuList("subs"),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                        if (responseCode == 0) {
                                            BillingStatus.get().updateSkuDetails(skuDetailsList, "subs");
                                        }
                                    }
                                });
                    }
                }
            }

            // On code 0 with a non-null list, the pending sku and image id are cleared and
            // BillingStatus takes the list. Code 0 with a null list falls into the else branch, as
            // does any other code, and there only a pending sku is cleared.
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // Raw purchase results are logged only in debug builds.
                if (BaseUtil.isDebugMode()) {
                    Log.i("MainActivity", "onPurchasesUpdated: " + responseCode + " " + mCurrentSku + " " + purchases);
                }
                if (responseCode == 0 && purchases != null) {
                    if (!TextUtils.isEmpty(mCurrentSku)) {
                        for (Purchase purchase : purchases) {
                            if (!purchase.getSku().equals(mCurrentSku)) {
                                Map<String, String> values = new HashMap<>();
                                values.put("sku", mCurrentSku);
                                values.put("image_id", mShowDialogFromImageId);
                                values.put("page", "main");
                                SkuDetails skuDetail = BillingStatus.get().getSkuDetail(purchase.getSku(), "subs");
                                if (skuDetail != null) {
                                    values.put("price", skuDetail.getPrice());
                                }
                            }
                        }
                        mCurrentSku = null;
                    }
                    mShowDialogFromImageId = null;
                    // BillingStatus receives the full purchase list, not just the purchase
                    // matching mCurrentSku.
                    BillingStatus.get().updatePurchase(purchases);
                } else {
                    if (!TextUtils.isEmpty(mCurrentSku)) {
                        Map<String, String> values = new HashMap<>();
                        values.put("error_code", String.valueOf(responseCode));
                        values.put("sku", mCurrentSku);
                        values.put("page", "main");
                        mCurrentSku = null;
                    }
                }
            }

            @Override
            public void onConsumeFinished(String token, int result) {

            }
        });
    }

    /**
     * The adapter order and the tab provider's switch both index pages 0 to 2, so adding or
     * reordering a page means changing both together.
     */
    private void initWidget() {
        mSmartTabLayout = findViewById(R.id.smart_tab);
        mViewPager = findViewById(R.id.view_pager);
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(R.string.tab_name_library, LibraryFragment.class)
                        .add(R.string.tab_name_mywork, MyWorkFragment.class)
                        .add(R.string.tab_name_import, UserImportFragment.class)
                        .create());
        mViewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps the other two fragments attached whichever page is
        // shown, so switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(2);

        mSmartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                // Inflated with no parent, so layout params are set by hand: the full width of its
                // slot and a height taken from its content.
                View view = View.inflate(MainActivity.this, R.layout.main_custom_tab, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TintableImageView imageView = view.findViewById(R.id.tab_image);
                TextView textView = view.findViewById(R.id.tab_text);

                // A position outside 0 to 2 leaves the inflated text and image as the layout
                // defines them.
                switch (position) {
                    case 0:
                        textView.setText(R.string.tab_name_library);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_library));
                        break;
                    case 1:
                        textView.setText(R.string.tab_name_mywork);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_mywork));
                        break;
                    case 2:
                        textView.setText(R.string.tab_name_import);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_import));
                        break;
                }

                return view;
            }
        });
        // Attached after setCustomTabView, because the tab strip builds its tab views from the
        // provider when the pager is attached.
        mSmartTabLayout.setViewPager(mViewPager);

        // Set on the tab strip, which forwards pager events; only page selection reacts, by
        // playing a short sound.
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SoundManager.getSoundManager(context).playShort(19);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Computes the stay time since the last onResume, and a first-open flag that is true only when
     * FIRST_OPEN_STATUS is stored as 0; a missing key reads -1 and gives false.
     */
    private void sendRoundData() {
        boolean is_first_open = false;
        if(PrefUtil.getKeyInt("FIRST_OPEN_STATUS", -1) == 0){
            is_first_open = true;
        }

        // Example: resumed at 10,000 ms and paused at 25,000 ms gives a stay_time of 15,000.
        long stay_time = System.currentTimeMillis() - mStartTime;
        Map<String,Object> map = new HashMap<>();
        map.put("stay_time",stay_time);
        map.put("is_first_open",is_first_open);

    }

    /**
     * The only way this activity really closes, since finish() below shows a dialog instead.
     */
    public void directFinish(){
        super.finish();
    }

    /**
     * Every finish() call on this activity shows a confirmation dialog. Its positive button calls
     * directFinish, and its negative button only closes the dialog.
     */
    @Override
    public void finish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定要退出？");
        builder.setPositiveButton("是",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int id){
                dialog.cancel();
                directFinish();
            }
        });
        builder.setNegativeButton("否",new  DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int id){
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * Pairs with onResume: the stay time is taken here and the looping track started in onResume
     * is stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sendRoundData();
        SoundManager.getSoundManager(this).stopLongBgm(0);
    }

    /**
     * Undoes the EventBus registration made in onCreate and releases the billing manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so dialogs are built directly. For
     * CLICK_SUBS_IMAGE, event.msg becomes the image id, and the dialog is kept in alertDialog so
     * startSubsOperation can dismiss it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("CLICK_SUBS_IMAGE".equals(event.event)) {
            mShowDialogFromImageId = event.msg;
            alertDialog = new AlertDialog.Builder(this)
                    .setMessage("订阅后可解锁这张图片和所有高级图片")
                    .setNegativeButton(getString(android.R.string.no), null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startSubsOperation(Sku.UNLIMITED_01.getSku());
                        }
                    })
                    .show();
        } else if ("CLICK_AD_IMAGE".equals(event.event)) {

        }
    }

    /**
     * Launches the subscription flow for sku. Result 0 records the sku as pending for
     * onPurchasesUpdated and closes the subscribe dialog, and any other result shows the manager's
     * error toast. Nothing happens while mBillingManager is null.
     */
    private void startSubsOperation(final String sku) {
        if (mBillingManager != null) {
            mBillingManager.initiatePurchaseFlow(sku, "subs", new BillingManager.PurchaseFlowListener() {
                @Override
                public void onPurchaseFlowEnd(int result) {
                    if (result == 0) {
                        mCurrentSku = sku;
                        dismissDialog(alertDialog);
                    } else {
                        Map<String, String> values = new HashMap<>();
                        values.put("sku", sku);
                        values.put("error_code", String.valueOf(result));
                        values.put("page", "main");
                    }
                    if (result != 0) {
                        if (mBillingManager != null) {
                            mBillingManager.errorToast(result);
                        }
                    }
                }
            });
        }
    }



    /**
     * Restarts the stay-time clock, checks the remove-ads milestone and resumes background music,
     * in that order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mStartTime = System.currentTimeMillis();
        checkAndShowRemoveAdsDialog();
        SoundManager.getSoundManager(this).playLongBgm(0);
    }

    /**
     * Optional hook a page can register to take back presses on the first tab; only one is kept,
     * and a new one replaces the old.
     */
    private OnBackHandler mOnBackHandler;
    public void setOnBackHandler(OnBackHandler onBackHandler) {
        mOnBackHandler = onBackHandler;
    }

    /**
     * Back first returns to the first tab. Only there does the handler get a say, and if it is
     * absent or returns false the superclass handling runs. Example: on tab 2 one press goes to
     * tab 0, and a second press reaches the handler.
     */
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        } else if (mOnBackHandler == null || !mOnBackHandler.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Interstitial show counts at which the remove-ads dialog appears, for example the 30th.
     */
    public static final int[] showRemoveAdsCount = {10, 30, 60, 100, 110, 120, 130, 140, 150, 160};

    /**
     * Shows the dialog only when the stored count equals an entry exactly. It runs on every
     * onResume, so returning while the count is still 30 shows it again; both buttons only dismiss
     * it.
     */
    private void checkAndShowRemoveAdsDialog() {
        int count = Settings.getInterstitialAdsShowCount();
        for (int c : showRemoveAdsCount) {
            if (c == count) {
                new AlertDialog.Builder(this)
                        .setMessage("移除所有插入广告和横幅广告")
                        .setNegativeButton(
                                getString(android.R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismissDialog(dialog);
                                    }
                                })
                        .setPositiveButton(
                                android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismissDialog(dialog);
                                    }
                                })
                        .show();
            }
        }
    }

    /**
     * Subscribe dialog from the last CLICK_SUBS_IMAGE event, dismissed once a purchase flow
     * launches with result 0.
     */
    AlertDialog alertDialog;

    /**
     * Dismisses dialog, ignoring null and printing any exception that dismiss throws instead of
     * letting it propagate.
     */
    public void dismissDialog(DialogInterface dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
