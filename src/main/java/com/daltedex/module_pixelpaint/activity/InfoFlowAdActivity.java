/*
 * Shows one feed ad full screen, taken from Constants.mInfoFlowAdMap under the "key" extra.
 * setupViews binds the views, then setupData fills them from the helper's AD: a platform badge,
 * then either the ad SDK's own view for a type-1 TTFeedAd or an image, plus icon, title and
 * description. Exposure is reported once at the end of setup. Tapping the mask reports a click and
 * closes the screen, and finish empties the ad container.
 */
package com.daltedex.module_pixelpaint.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.commercial.AdsUtils;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.common.Constants;

public class InfoFlowAdActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView adTitle,adSubTitle,adDownLoad;
    private ImageView imgClose,adImage ,adIcon,imgPlatForm;
    private LinearLayout mMaskview;
    private FrameLayout adViewContainer,mAdView;

    private InfoFlowAdHelper adHelper ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_full_screen_ad);
        setupViews();
        String key = getIntent().getStringExtra("key");
        // A missing key gives a null helper, and setupData then closes the screen.
        adHelper = (InfoFlowAdHelper)Constants.mInfoFlowAdMap.get(key);
        setupData();
    }


    private void setupData() {
        // Closes at once when there is nothing to show; the early return keeps the code below from
        // reading a null ad.
        if (adHelper == null || adHelper.getAd() == null){
            finish();
            return;
        }
        AD ad = adHelper.getAd();
        int adPlatformId  = AdsUtils.getPlatform(ad);
        // 107: Chuanshanjia, 101: Guangdiantong
        if (adPlatformId == 107){
            imgPlatForm.setVisibility(View.VISIBLE);
            imgPlatForm.setImageDrawable(getResources().getDrawable(R.drawable.chuanshanjia_icon));
        }else if (adPlatformId == 101){
            imgPlatForm.setVisibility(View.VISIBLE);
            imgPlatForm.setImageDrawable(getResources().getDrawable(R.drawable.guangdiantong_icon));
        } else {
            // Any other platform hides the badge but keeps its space, since INVISIBLE still takes
            // part in layout.
            imgPlatForm.setVisibility(View.INVISIBLE);
        }
        // Only a TTFeedAd of type 1 gets the SDK-built view; every other ad loads its image URL
        // into adImage.
        if (ad.getRaw() instanceof TTFeedAd && ad.getType() ==1){
            TTFeedAd feedAd = (TTFeedAd)ad.getRaw();
            // An Android view can have only one parent, and addView throws if it already has one,
            // so the SDK view is first detached from wherever it sits.
            ViewParent viewParent = feedAd.getAdView().getParent();
            if (viewParent instanceof ViewGroup && viewParent != null){
                ((ViewGroup)viewParent).removeView(feedAd.getAdView());
            }
            mAdView.removeAllViews();
            mAdView.addView(feedAd.getAdView());
        }else {
            Glide.with(this).load(ad.getImageUrl()).into(adImage);
            adImage.setVisibility(View.VISIBLE);
        }

        Glide.with(this).load(ad.getIconUrl()).into(adIcon);
        adTitle.setText(ad.getTitle());
        adSubTitle.setText(ad.getDesc());
        adDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mMaskview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks the container before reporting the click to the helper, then closes the
                // screen.
                adViewContainer.performClick();
                adHelper.click(adViewContainer,ad);
                finish();
            }
        });
        // Exposure is reported after all views are filled, against the same container that clicks
        // use.
        adHelper.expose(adViewContainer,ad);
    }

    private void setupViews() {
        imgClose = findViewById(R.id.close);
        imgClose.setOnClickListener(this);
        adViewContainer = findViewById(R.id.adviewcontainer);
        adIcon = findViewById(R.id.adicon);
        adTitle = findViewById(R.id.adtitle);
        adSubTitle = findViewById(R.id.adsubtitle);
        adDownLoad = findViewById(R.id.addownloadbtn);
        adImage = findViewById(R.id.adimage);
        mAdView = findViewById(R.id.adview);
        mMaskview = findViewById(R.id.maskview);
        imgPlatForm = findViewById(R.id.adplatformicon);
    }


    @Override
    public void onClick(View view) {

        // Only the close icon is routed here.
        if (view.getId() == R.id.close) {
            finish();
        }
    }



    @Override
    public void finish() {
        super.finish();
        // Detaches the SDK ad view from this screen's container when it closes; the null check
        // covers finish being called before setupViews bound the field.
        if (mAdView != null){
            mAdView.removeAllViews();
        }
    }
}
