// Stand-in for the Pangle (bytedance) ad SDK type of the same name; the SDK itself is not rebuilt.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * A feed ad that brings its own view: a plain TextView with the ad's title, made on first use
 * and the same View on every later call (callers detach it from its old parent themselves).
 */
public class TTFeedAd extends TTNativeAd {

    private final Context mContext;
    private TextView mAdView;

    public TTFeedAd(Context context, String title, String description, List<TTImage> imageList) {
        super(title, description, imageList);
        mContext = context;
    }

    public View getAdView() {
        if (mAdView == null) {
            mAdView = new TextView(mContext);
            mAdView.setGravity(Gravity.CENTER);
            mAdView.setText(getTitle());
        }
        return mAdView;
    }
}
