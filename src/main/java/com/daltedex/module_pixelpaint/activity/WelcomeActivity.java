package com.daltedex.module_pixelpaint.activity;

import android.content.Intent;
import android.os.Bundle;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.module_pixelpaint.common.Settings;

/**
 * The launcher: a first run, while the subscribe guide is still on, goes to SubscribeActivity, later runs to
 * MainActivity.
 */
public class WelcomeActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Settings.isShowSubscribeGuide() ? SubscribeActivity.class : MainActivity.class));
        finish();
    }
}
