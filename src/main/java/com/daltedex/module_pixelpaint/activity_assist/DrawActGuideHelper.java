/*
 * Shows a full-screen guide popup of five looping videos in a ViewPager, at most once while the
 * "has_played_guide" preference stays set. The constructor waits for the first global layout,
 * calls showDialog, then sets the flag. showDialog builds one page per raw video, each with a
 * thumbnail taken at one second, a VideoView and an indicator dot. Page changes move the enabled
 * dot and call playByPosition, which stops the previous video and starts the selected one in a
 * loop. isShow, the two lists and lastPos are set by init when the popup opens and reset by the
 * dismiss listener.
 */
package com.daltedex.module_pixelpaint.activity_assist;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.adapter.GuideDialogPagerAdapter;
import com.daltedex.module_pixelpaint.util.FileUtil;
import com.daltedex.module_pixelpaint.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DrawActGuideHelper
{
    PopupWindow popupWindow;
    ArrayList<VideoView> videoViewArrayList;
    ArrayList<View> imageArrayList;
    /**
     * Guards against building a second popup while one is open; set in init and reset on dismiss.
     */
    boolean isShow = false;
    /**
     * Index of the video currently playing, which playByPosition stops before starting the next.
     */
    int lastPos = 0;

    Activity context;

    public DrawActGuideHelper(final Activity context)
    {
        this.context = context;

        if (!PrefUtil.getKeyBoolean("has_played_guide", false))
        {
            context.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener
                    (new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {

                    // The listener removes itself first, so later layout passes do not reopen the
                    // guide.
                    context.getWindow().getDecorView().getViewTreeObserver().
                            removeOnGlobalLayoutListener(this);
                    showDialog();
                    PrefUtil.setKey("has_played_guide", true);
                }
            });
        }
    }

    public void init()
    {
        isShow = true;
        videoViewArrayList = new ArrayList<>();
        imageArrayList = new ArrayList<>();
        lastPos = 0;
    }

    public void clear()
    {
        videoViewArrayList = null;
        imageArrayList = null;
        lastPos = 0;
    }

    public void showDialog()
    {
        // Returns without work if the activity is finishing or a popup is already showing.
        if (context == null || context.isFinishing()) return;
        if (isShow) return;
        init();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popupView = layoutInflater.inflate(R.layout.guide_popup_view, null);
        ViewPager mViewPager = popupView.findViewById(R.id.guide_viewpager);
        final LinearLayout mLinearLayout = popupView.findViewById(R.id
                .circle_point_layout);

        List<View> mData = new ArrayList<>();

        int videoIds[] = {R.raw._01, R.raw._02, R.raw._03, R.raw._04, R.raw._05};

        for (int videoId : videoIds)
        {
            View mDataView = layoutInflater.inflate(R.layout.guide_popup_detail, null);
            ImageView imageView = mDataView.findViewById(R.id.placeholder);
            Uri uri = Uri.parse("android.resource://" + context.getPackageName()
                    + "/" + videoId);

            // Takes the frame nearest a sync point at 1,000,000 microseconds (one second) as the
            // page placeholder, then closes the retriever.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(context, uri);
            Glide.with(context).load(mmr.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)).into(imageView);
            FileUtil.closeQuietly(mmr);
            imageArrayList.add(imageView);


            VideoView videoView = mDataView.findViewById(R.id.video_view);
            videoView.setVideoURI(uri);
            // Places the video surface above the window so it is not hidden behind the popup's
            // views.
            videoView.setZOrderOnTop(true);

            videoViewArrayList.add(videoView);

            mData.add(mDataView);

            //实例化每一个轮播图的小圆圈
            View view = new View(context);
            view.setBackgroundResource(R.drawable.circle_point_selector);
            view.setEnabled(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px
                    (context, 10), Util.dip2px(context, 10));
            // Every dot except the first gets a left margin of 10 raw pixels; only the dot size is
            // converted from dp.
            if (videoId != videoIds[0])
            {
                params.leftMargin = 10;
            }
            mLinearLayout.addView(view, params);

            mDataView.findViewById(R.id.close_dialog).setOnClickListener(new View
                    .OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    colseDialog();
                }
            });
        }

        mViewPager.setAdapter(new GuideDialogPagerAdapter(mData));
        // With 5 videos the limit is 4, which keeps every page instantiated while the user swipes.
        mViewPager.setOffscreenPageLimit(videoIds.length - 1);


        // Enables the first dot and starts video 0 before the listener is attached. lastPos is 0,
        // so playByPosition stops and then restarts that same view.
        mLinearLayout.getChildAt(0).setEnabled(true);
        playByPosition(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            int mNum = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // mNum holds the previously selected page, so its dot is disabled before the new
                // one is enabled.
                mLinearLayout.getChildAt(mNum).setEnabled(false);
                mLinearLayout.getChildAt(position).setEnabled(true);
                mNum = position;
                playByPosition(mNum);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });


        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);


        // Posting to activity_canvas defers showAtLocation until that view can serve as the
        // popup's anchor.
        context.findViewById(R.id.activity_canvas).post(new Runnable()
        {
            @Override
            public void run()
            {
                popupWindow.showAtLocation((View) context.findViewById(R.id.activity_canvas),
                        Gravity.NO_GRAVITY, 0, 0);
            }
        });

        // On dismiss the lists are nulled and isShow is cleared, so showDialog can build the popup
        // again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                clear();
                isShow = false;
            }
        });
    }

    /**
     * Dismisses the popup if it exists; any exception is printed instead of thrown.
     */
    public void colseDialog()
    {
        if (popupWindow != null)
        {
            try
            {
                popupWindow.dismiss();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    private void playByPosition(int index)
    {
        // Stops and hides the previous video first. When index equals lastPos, the same view is
        // stopped and then restarted from the beginning.
        VideoView lastVideoView = videoViewArrayList.get(lastPos);
        lastVideoView.stopPlayback();
        lastVideoView.setVisibility(View.INVISIBLE);

        VideoView videoView = videoViewArrayList.get(index);
        videoView.setVisibility(View.VISIBLE);
        videoView.seekTo(0);

        videoView.start();

        // On completion the player seeks to 0 and starts again, so each page loops until another
        // page is selected.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mp.seekTo(0);
                mp.start();
            }
        });

        lastPos = index;
    }


}
