/*
 * Shows a fixed-size guide popup that loops a bundled video. The constructor inflates the layout
 * and points the VideoView at the raw resource, onCreate sizes the window, and playVideo starts
 * looping playback. Any dismiss(), including the close button's, clears the VideoView so later
 * playVideo calls do nothing, then notifies the CloseListener.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.util.FileUtil;
import com.daltedex.module_pixelpaint.util.Util;

public class HomeGuideDialog extends Dialog {
    VideoView videoView;
    ImageView videoPlaceholder;
    TextView closeDialogBtn;
    Context mContext;
    CloseListener closeListener;

    public HomeGuideDialog(Context context) {
        this(context, 0);
    }

    /**
     * The layout and video source are set up here rather than in onCreate, so the views exist as
     * soon as the object does; onCreate then only sizes the window.
     */
    public HomeGuideDialog(Context context, int themeResId) {
        super(context, R.style.dialog_ad);
        mContext = context;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = Util.dip2px(this.getContext(), 364);
        // Integer math multiplies before dividing, so a 1080 px display gives 1080 * 13 / 18 = 780
        // px; height is 364 dp converted to pixels.
        lp.width = d.getWidth() * 13 / 18; //宽度为屏幕的百分比
        getWindow().setAttributes(lp);
    }

    private void init() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_home_guide, null);
        setContentView(contentView);
        // Back key and outside touches are both disabled, leaving the close button as the only
        // shown way to dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        videoView = contentView.findViewById(R.id.video_view);
        videoPlaceholder = contentView.findViewById(R.id.video_placeholder);
        closeDialogBtn = contentView.findViewById(R.id.close_btn);
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                StatRecorder.record(StatConst.MATRIX_PATH, "key_click_greeting_button", 1);
            }
        });

        prepareVideo();
    }

    private void prepareVideo() {
        int videoRes = R.raw.wanfazhiyin;
        // An android.resource URI addresses a packaged resource by package name and resource id.
        Uri videoUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + videoRes);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // setDataSource throws if the resource cannot be opened, so such a failure surfaces while
        // the dialog is being constructed.
        retriever.setDataSource(mContext, videoUri);
        FileUtil.closeQuietly(retriever);

        videoView.setVideoURI(videoUri);
        // Places the video surface above the dialog window so it is not hidden behind it.
        videoView.setZOrderOnTop(true);
    }

    /**
     * The null check makes this a no-op after dismiss() has cleared the view. The completion
     * listener rewinds and restarts the player, so the video repeats.
     */
    public void playVideo() {
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
            videoView.seekTo(0);
            videoView.start();
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.seekTo(0);
                    mp.start();
                }
            });
        }
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        videoView = null;
        if (this.closeListener != null) {
            this.closeListener.onClose();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public interface CloseListener {
        void onClose();
    }
}
