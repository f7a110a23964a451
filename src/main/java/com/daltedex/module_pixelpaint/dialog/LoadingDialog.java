package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.util.AnimationUtil;
import com.daltedex.module_pixelpaint.util.ContextUtil;

/**
 * Holds one spinner dialog. Each show() closes the held dialog and replaces it with a new one.
 */
public class LoadingDialog {

    private Dialog dialog;
    private ImageView mLoadingView;

    public void show(Context context, int themeId) {
        if (!ContextUtil.activityIsAlive(context)) {
            return;
        }
        dismiss();

        // -1 means the default Dialog theme.
        if (themeId == -1) {
            dialog = new Dialog(context);
        } else {
            dialog = new Dialog(context, themeId);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        mLoadingView = view.findViewById(R.id.iv_loading_view);
        dialog.setContentView(view);
        // Without a window the dialog is never shown and the spinner never starts.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            AnimationUtil.startRotateView(mLoadingView);

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = (int) (metrics.widthPixels * 0.8);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }

    public void show(Context context) {
        show(context, -1);
    }

    /**
     * Does nothing before show() has inflated the view. The animation always stops, but the dialog
     * closes only while its window is still added, as it is in its activity's onDestroy; once the
     * destroyed activity's windows are removed there is nothing left to close.
     */
    public void dismiss() {
        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
            if (mLoadingView.getRootView().getParent() != null && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Acts on the current dialog only, so it must be called after show().
     */
    public void setDialogTouchUnCancelable() {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
