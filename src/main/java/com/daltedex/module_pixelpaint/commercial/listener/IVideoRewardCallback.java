package com.daltedex.module_pixelpaint.commercial.listener;

import android.view.View;

import java.util.List;

public interface IVideoRewardCallback {
    void onVideoClosed(View view, List data);

    void onVideoFailed(View view, List data);

    void onVideoFull(View view, List data);
}
