package com.daltedex.dialer.base.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the module's activities. It adds nothing to AppCompatActivity.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
