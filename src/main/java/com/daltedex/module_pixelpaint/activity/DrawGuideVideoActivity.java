/*
 * Full-screen guide that pages through five bundled videos, each page with a still frame, a
 * looping video and a dot indicator. onCreate marks the guide as played, then waits for the first
 * global layout before building the pages. initView fills the shared lists of VideoViews and
 * placeholders in the same order as the pager pages. playByPosition uses lastPos to stop the
 * previous page's video before it starts the chosen one. init must run before playByPosition,
 * because playByPosition reads from those lists.
 */
package com.daltedex.module_pixelpaint.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.adapter.GuideDialogPagerAdapter;
import com.daltedex.module_pixelpaint.util.FileUtil;
import com.daltedex.module_pixelpaint.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DrawGuideVideoActivity extends BaseAppCompatActivity {

    /**
     * Set to this in onCreate; the layout listener and initView both read it.
     */
    Activity context;
    ArrayList<VideoView> videoViewArrayList;
    ArrayList<View> imageArrayList;
    /**
     * Index of the page whose video is playing; playByPosition stops that video before starting
     * another and then updates this index.
     */
    int lastPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_popup_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        // The flag is stored before any view is built, so the guide counts as played even if it is
        // closed before the first layout.
        PrefUtil.setKey("has_played_guide", true);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so later layout passes don't call initView
                // again and add duplicate pages and dots.
                context.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initView();
            }
        });
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DrawGuideVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Creates fresh lists and resets lastPos; initView calls it before adding pages, so list index
     * i matches pager position i.
     */
    public void init() {
        videoViewArrayList = new ArrayList<>();
        imageArrayList = new ArrayList<>();
        lastPos = 0;
    }

    /**
     * After this, playByPosition cannot run until init fills the lists again.
     */
    public void clear() {
        videoViewArrayList = null;
        imageArrayList = null;
        lastPos = 0;
    }

    public void initView() {
        // The activity may already be finishing by the time the first layout happens.
        if (context == null || context.isFinishing()) {
            return;
        }
        init();
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewPager mViewPager = findViewById(R.id.guide_viewpager);
        final LinearLayout mLinearLayout = findViewById(R.id.circle_point_layout);
        int[] videoList = {R.raw._01,R.raw._02,R.raw._03,R.raw._04,R.raw._05};
        List<View> mViews = new ArrayList<View>();
        for (int videoResId : videoList) {
            View mView = inflater.inflate(R.layout.guide_popup_detail, null);
            ImageView placeholder = mView.findViewById(R.id.placeholder);
            // The same android.resource URI feeds both the frame grab and the VideoView.
            Uri uri= Uri.parse("android.resource://"+context.getPackageName()+"/"+videoResId);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(context, uri);
            // 1000*1000 microseconds is one second in; the nearest sync frame there becomes the
            // still shown behind the video.
            Bitmap frame = mmr.getFrameAtTime(1000*1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            FileUtil.closeQuietly(mmr);
            Glide.with(context).load(frame).into(placeholder);
            imageArrayList.add(placeholder);

            // Set up the guide video
            VideoView videoView = mView.findViewById(R.id.video_view);
            videoView.setVideoURI(uri);
            // Draws the video surface above the window so it is not hidden behind the page views.
            videoView.setZOrderOnTop(true);
            videoViewArrayList.add(videoView);
            mViews.add(mView);
            // Page indicator dot
            View mPoint = new View(context);
            mPoint.setBackgroundResource(R.drawable.circle_point_selector);
            mPoint.setEnabled(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 10.0f), Util.dip2px(context, 10.0f));
            // Every dot after the first gets a 10 pixel left margin, a raw pixel count unlike the
            // 10dp dot size.
            if (videoResId != videoList[0]) {
                params.leftMargin = 10;
            }
            mLinearLayout.addView(mPoint, params);
            View tv = mView.findViewById(R.id.close_dialog);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each page has its own close button, and all of them just finish the
                    // activity.
                    colseDialog();
                }
            });
        }
        GuideDialogPagerAdapter adapter = new GuideDialogPagerAdapter(mViews);
        mViewPager.setAdapter(adapter);
        // With five pages, a limit of 4 keeps every page alive, so each VideoView held in the list
        // stays attached.
        mViewPager.setOffscreenPageLimit(4);
        // Lights the first dot to match page 0, which starts playing on the next line.
        mLinearLayout.getChildAt(0).setEnabled(true);
        playByPosition(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the lit dot so that onPageSelected can switch it off.
            int mNum = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mLinearLayout.getChildAt(mNum).setEnabled(false);
                mLinearLayout.getChildAt(position).setEnabled(true);
                mNum = position;
                playByPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void colseDialog() {
        finish();
    }

    /**
     * On the first call position and lastPos are both 0, so the same view is stopped and then
     * restarted. Swiping from page 0 to 2 stops video 0, starts video 2 from the beginning and
     * sets lastPos to 2.
     */
    private void playByPosition(final int position) {
        VideoView lastView = videoViewArrayList.get(lastPos);
        lastView.stopPlayback();
        lastView.setVisibility(View.INVISIBLE);
        VideoView currentView = videoViewArrayList.get(position);
        currentView.setVisibility(View.VISIBLE);
        currentView.seekTo(0);
        currentView.start();
        // Rewinds and restarts on completion, so the current video loops until another page is
        // selected.
        currentView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        });
        lastPos = position;
    }
}
