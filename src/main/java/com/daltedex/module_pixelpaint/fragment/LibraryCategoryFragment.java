/*
 * Builds a two-column grid of one library tab's pictures from ImageDataHelper and routes each tap
 * by the picture's unlock state: free pictures open DrawActivity, ad-locked ones open an unlock
 * dialog backed by a reward video, and subscription ones post CLICK_SUBS_IMAGE. List ads come
 * through the shared ListAdHelper singleton. The fragment registers its callback there in
 * onCreateView and removes it in onDestroyView, and each fetched batch triggers a rebind of the
 * ad-type items. EventBus messages tell other screens about loading, clicks and unlocks.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.adapter.LibraryCategoryAdapter;
import com.daltedex.module_pixelpaint.base.PixelBaseFragment;
import com.daltedex.module_pixelpaint.bean.ImagesInfo;
import com.daltedex.module_pixelpaint.commercial.ListAdHelper;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.data.DbHelper;
import com.daltedex.module_pixelpaint.data.ImageDataHelper;
import com.daltedex.module_pixelpaint.dialog.UnlockPicDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid page of one library tab (arguments "tab_name" and "tab_index").
 */
public class LibraryCategoryFragment extends PixelBaseFragment implements LibraryCategoryAdapter.OnItemClickListener {
    /**
     * The same list object is handed to the adapter, and notifyRefreshItemForAd uses its indexes
     * directly as adapter positions, so the two must stay in step.
     */
    private List<ImagesInfo.ImagesBean> mImages;
    private LibraryCategoryAdapter mAdapter;
    /**
     * Kept as a field so that the exact instance given to the ListAdHelper singleton, which
     * outlives this view, can be removed again in onDestroyView.
     */
    private ListAdHelper.IAdCallback mAdCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The arguments must hold "tab_index". A null result becomes an empty list, so the adapter
        // and the rebind loop never see null.
        mImages = ImageDataHelper.get().getImagesByTabIndex(getArguments().getInt("tab_index"));
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        mAdapter = new LibraryCategoryAdapter(getContext(), mImages);
        mAdapter.setTabType(getArguments().getString("tab_name"));
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
        ListAdHelper.getInstance().init(getContext().getApplicationContext(), Constants.AD_HOME_LIST_TU);
        mAdCallback = new ListAdHelper.IAdCallback() {
            @Override
            public void onADFetchSuccess(List<AD> ads) {
                // Only a successful fetch rebinds; on failure the items stay as they were bound.
                notifyRefreshItemForAd();
            }

            @Override
            public void onADFetchFail() {
            }
        };
        ListAdHelper.getInstance().setCallback(mAdCallback);
        // Posted each time the view is created, with an empty payload.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.HOME_ITEMS_LOADED, ""));
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a later ad fetch would still call back into this fragment after its view
        // is gone.
        ListAdHelper.getInstance().removeCallback(mAdCallback);
    }

    /** Rebinds the ad slots, so that they take ads that have arrived since. */
    public void notifyRefreshItemForAd() {
        // Guards against callbacks that arrive before onCreateView or after the view is destroyed.
        if (mAdapter == null || getView() == null) {
            return;
        }
        RecyclerView.ItemAnimator.ItemAnimatorFinishedListener rebind = new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
            @Override
            public void onAnimationsFinished() {
                // Only items whose unlock type is IMAGE_TYPE_AD are rebound. For example, with
                // such items at indexes 3 and 7, exactly notifyItemChanged(3) and
                // notifyItemChanged(7) are called.
                for (int i = 0; i < mImages.size(); i++) {
                    if (mImages.get(i).getUnlock_type() == Constants.IMAGE_TYPE_AD) {
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        };
        // A slot takes its ad when its view attaches. A rebind during a change animation would reuse the
        // old view, still attached, and leave the slot empty; so the rebind waits for the animations to end.
        RecyclerView.ItemAnimator animator = ((RecyclerView) getView()).getItemAnimator();
        // With no animator there is nothing to wait for, so the rebind runs at once.
        if (animator == null) {
            rebind.onAnimationsFinished();
        } else {
            // RecyclerView calls the listener right away when no animation is running, and
            // otherwise once the running animations finish.
            animator.isRunning(rebind);
        }
    }

    @Override
    public void onItemClick(int position, View view, ImagesInfo.ImagesBean bean) {
        StatRecorder.record(StatConst.MATRIX_PATH, StatConst.KEY_CLICK_ITEM, bean.getId());
        EventBus.getDefault().post(new MessageEvent(MessageEvent.HOME_ITEM_FIRST_CLICK, bean.getId()));
        if (LibraryFragment.getLibraryFragment() != null) {
            LibraryFragment.getLibraryFragment().clearAnimation(true);
        }
        // getImageById applies the stored unlocks and the subscription to the bean
        ImagesInfo.ImagesBean image = ImageDataHelper.get().getImageById(position, bean.getId());
        // A null lookup result is treated as free, so the picture opens with the tapped bean's id.
        // A state matching none of the three branches only records the click stats and events.
        if (image == null || image.isNormal()) {
            StatRecorder.record(StatConst.MATRIX_PATH, StatConst.KEY_CLICK_FREE_MATERIAL, bean.getId());
            DrawActivity.startActivity(getContext(), bean.getId());
        } else if (image.isAd()) {
            showUnlockDialog(image);
        } else if (image.isSubscribe()) {
            StatRecorder.record(StatConst.MATRIX_PATH, StatConst.KEY_CLICK_ADVANCED_MATERIAL, bean.getId());
            EventBus.getDefault().post(new MessageEvent(MessageEvent.CLICK_SUBS_IMAGE, bean.getId()));
        }
    }

    private void showUnlockDialog(final ImagesInfo.ImagesBean image) {
        StatRecorder.record(StatConst.MATRIX_PATH, StatConst.KEY_OPEN_UNLOCK_DIALOG, image.getId());
        final UnlockPicDialog dialog = new UnlockPicDialog(getContext());
        dialog.setId(image.getId());
        // A new reward helper is made for each dialog, and its callback closes over this image and
        // this dialog.
        final RewardVideoAdHelper adHelper = new RewardVideoAdHelper(getActivity(), Constants.AD_FILTER_REWARD_VIDEO_TU);
        adHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List data) {
                // Both a closed video and a fully watched video unlock the picture. A failed video
                // leaves the dialog open and the picture locked.
                unlock(image, dialog);
            }

            @Override
            public void onVideoFailed(View view, List data) {
            }

            @Override
            public void onVideoFull(View view, List data) {
                unlock(image, dialog);
            }
        });
        dialog.setCloseClickListener(new UnlockPicDialog.ClickListener() {
            @Override
            public void onClick(View view) {
                StatRecorder.record(StatConst.MATRIX_PATH, StatConst.HOME_UNLOCK_ITEM_CLOSE_CLICK, image.getId());
            }
        });
        dialog.setListener(new UnlockPicDialog.ClickListener() {
            @Override
            public void onClick(View view) {
                StatRecorder.record(StatConst.MATRIX_PATH, StatConst.KEY_CLICK_UNLOCK_MATERIAL, image.getId());
                // The video starts only from the dialog's unlock button; the close button only
                // records a stat.
                adHelper.startRewardAD(view, null);
            }
        });
        dialog.show();
    }

    /**
     * Saves the unlock to the database first, then refreshes ImageDataHelper, updates the adapter
     * item, posts UNLOCK_AD_IMAGE, dismisses the dialog and finally opens the drawing.
     */
    private void unlock(ImagesInfo.ImagesBean image, UnlockPicDialog dialog) {
        DbHelper.saveUnlockImageInfo(image.getId());
        ImageDataHelper.get().refreshDataIfUnlockImageFromAd();
        mAdapter.unlockImageItem(image.getId());
        EventBus.getDefault().post(new MessageEvent(MessageEvent.UNLOCK_AD_IMAGE, image.getId()));
        dialog.dismiss();
        DrawActivity.startActivity(getContext(), image.getId());
    }

    @Override
    public void onAdClick(int position, View view, AD ad) {
        // The click on an ad is forwarded to ListAdHelper with its view, and CLICK_AD_IMAGE is
        // posted with an empty payload.
        ListAdHelper.getInstance().click(view, ad);
        EventBus.getDefault().post(new MessageEvent(MessageEvent.CLICK_AD_IMAGE, ""));
    }
}
