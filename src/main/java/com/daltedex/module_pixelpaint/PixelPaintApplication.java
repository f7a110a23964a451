package com.daltedex.module_pixelpaint;

import android.app.Application;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/**
 * The module's Application. It sets the app context that BaseUtil hands out before anything else
 * runs: Constants and StatConst read the manifest meta-data through it in their static initialisers.
 */
public class PixelPaintApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BaseUtil.setAppContext(this);
    }
}
