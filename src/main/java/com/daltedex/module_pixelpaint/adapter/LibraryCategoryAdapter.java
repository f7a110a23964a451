/*
 * Feeds the image library grid, where each row is either an image card or an ad slot, chosen by
 * the row's unlock type. Card rows are bound in onBindViewHolder, and a payload path refreshes
 * only the completion mark and the image. Ad rows are filled from ListAdHelper's cache each time
 * they attach to the window, not when they are bound. updateImage and unlockImageItem refresh or
 * unlock rows by image id. Clicks go to an OnItemClickListener, which may be unset.
 */
package com.daltedex.module_pixelpaint.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.bean.ImagesInfo;
import com.daltedex.module_pixelpaint.commercial.ListAdHelper;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.data.ImageWorkInfoHelper;
import com.daltedex.module_pixelpaint.view.ImageCardView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ImagesInfo.ImagesBean> mImagesBeans;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * Sent with the view stat in onViewAttachedToWindow; a null value is left out of that stat.
     */
    private String tabType = "";

    public void setTabType(String type) {
        tabType = type;
    }

    public LibraryCategoryAdapter(Context mContext, List<ImagesInfo.ImagesBean> mImagesBeans) {
        this.mContext = mContext;
        // The list is kept by reference, and unlockImageItem changes its beans in place.
        this.mImagesBeans = mImagesBeans;
    }

    @Override
    public int getItemViewType(int position) {
        // The unlock type serves as the view type, so the cases in onCreateViewHolder must match
        // the unlock-type constants; IMAGE_TYPE_AD marks an ad slot.
        return mImagesBeans.get(position).getUnlock_type();
    }

    @Override
    public int getItemCount() {
        return mImagesBeans.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case Constants.IMAGE_UNLOCK_TYPE_NORMAL:
            case Constants.IMAGE_UNLOCK_TYPE_AD:
            case Constants.IMAGE_UNLOCK_TYPE_SUBSCRIBE:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_library_card, parent, false);
                viewHolder = new NormalVH(view);
                break;
            case Constants.IMAGE_TYPE_AD:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_library_ad, parent, false);
                viewHolder = new ADVH(view);
                break;
            // An unrecognised type still gets a card holder, so no row is left without one.
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_library_card, parent, false);
                viewHolder = new NormalVH(view);
                break;
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // With no payload, the base class forwards to the two-argument onBindViewHolder for a full
        // bind. Any payload, whatever its value, refreshes only the completion mark and redraws
        // the card image. Ad rows get nothing on this path.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof NormalVH) {
                float progress = ImageWorkInfoHelper.getImageProgress(mImagesBeans.get(position).getId());
                NormalVH normalVH = (NormalVH) holder;
                normalVH.mCompleted.setVisibility(progress == 1.0f ? View.VISIBLE : View.INVISIBLE);
                normalVH.mImageView.update();
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ADVH) {
            Log.d("ADVH", "onViewAttachedToWindow: " + holder.getLayoutPosition());
            Log.d("ADVH", "ready to fetch ad");
            // The position is captured at attach time and is the one reported on click, even if
            // the list shifts later.
            final int layoutPosition = holder.getLayoutPosition();

            // If the cache returns null, the row keeps its earlier content and click listener.
            final AD ad = ListAdHelper.getInstance().getCache();
            ADVH advh = (ADVH) holder;
            FrameLayout adLayout = advh.mAdLayout;

            if (ad != null) {
                // A TTFeedAd of type 1 is shown through its own view. Any other ad is shown as an
                // image with a title.
                if (ad.getRaw() instanceof TTFeedAd && ad.getType() == 1) {
                    Log.d("ADVH", "showVideoAd" + ad);
                    final TTFeedAd feedAd = (TTFeedAd) ad.getRaw();

                    adLayout.removeAllViews();
                    View adView = feedAd.getAdView();
                    // The ad view may still sit in another row's frame from an earlier attach. An
                    // Android view can have only one parent, so it is removed from there before it
                    // is added here.
                    ViewParent oldParent = adView.getParent();
                    if (oldParent instanceof ViewGroup && oldParent != null) {
                        ((ViewGroup) oldParent).removeView(feedAd.getAdView());
                    }
                    adLayout.addView(feedAd.getAdView());
                    adLayout.setVisibility(View.VISIBLE);
                } else {
                    Log.d("ADVH", "showImageAd" + ad);
                    Glide.with(advh.mImageView.getContext()).load(ad.getImageUrl()).into(advh.mImageView);
                    // Hiding the frame keeps a reused holder from showing an earlier video ad over
                    // the image.
                    adLayout.setVisibility(View.GONE);
                }
                advh.mTitle.setText(ad.getDesc());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onAdClick(layoutPosition, holder.itemView, ad);
                        }
                    }
                });
                // Runs on every attach, so a row scrolled back into view is exposed again with
                // whatever ad the cache returns then.
                ListAdHelper.getInstance().expose(holder.itemView, ad);

            }
        }

        if (holder instanceof NormalVH) {
            // The adapter position can be -1 while updates are pending, or past the end after
            // items are removed; the stat is skipped in those cases.
            int position = holder.getAdapterPosition();
            if (position < 0 || position > mImagesBeans.size() - 1) {
                return;
            }
            ImagesInfo.ImagesBean imagesBean = mImagesBeans.get(position);

            if (imagesBean != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("id", imagesBean.getId());
                if (tabType != null) {
                    data.put("type", tabType);
                }
                // Recorded on every attach, so an image scrolled into view three times is recorded
                // three times.
                StatRecorder.record(StatConst.MATRIX_PATH, "home_user_lookitem", data);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalVH) {
            ImagesInfo.ImagesBean imagesBean = mImagesBeans.get(position);
            float progress = ImageWorkInfoHelper.getImageProgress(imagesBean.getId());
            NormalVH normalVH = (NormalVH) holder;
            normalVH.mImageView.setId(imagesBean.getId());
            // Only a progress of exactly 1.0 counts as completed.
            if (progress == 1.0f) {
                normalVH.mCompleted.setVisibility(View.VISIBLE);
            } else {
                normalVH.mCompleted.setVisibility(View.INVISIBLE);
            }

            // Normal images hide the unlock tag; ad and subscribe images show it. A bean that
            // matches none of the three leaves the tag as the recycled holder had it.
            if (mImagesBeans.get(position).isNormal()) {
                normalVH.mUnlockType.setVisibility(View.INVISIBLE);
            } else if (mImagesBeans.get(position).isAd()) {
                normalVH.mUnlockType.setVisibility(View.VISIBLE);
            } else if (mImagesBeans.get(position).isSubscribe()) {
                normalVH.mUnlockType.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Reads the position at click time, so a row that has moved reports its
                        // current item.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(pos, holder.itemView, mImagesBeans.get(pos));
                    }
                }
            });
        }

    }

    static class NormalVH extends RecyclerView.ViewHolder {
        public ImageCardView mImageView;
        public ImageView mCompleted;
        public ImageView mUnlockType;

        NormalVH(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image);
            mCompleted = itemView.findViewById(R.id.completed);
            mUnlockType = itemView.findViewById(R.id.tag_unlock);
        }
    }

    /**
     * Holder for ad slots: mAdLayout hosts a video ad's own view, while mImageView and mTitle show
     * an image ad.
     */
    static class ADVH extends RecyclerView.ViewHolder {
        public ImageView mAd;
        public ImageView mImageView;
        public TextView mTitle;
        public FrameLayout mAdLayout;

        ADVH(View itemView) {
            super(itemView);
            mAd = itemView.findViewById(R.id.ad);
            mImageView = itemView.findViewById(R.id.image);
            mTitle = itemView.findViewById(R.id.tv_title);
            mAdLayout = itemView.findViewById(R.id.fl_ad);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view, ImagesInfo.ImagesBean bean);

        void onAdClick(int position, View view, AD ad);
    }

    /**
     * Rows match when their image ids are equal. Their contents are equal only if the unlock type
     * is also unchanged, so unlocking an image marks its row as changed.
     */
    static class DiffCallBack extends DiffUtil.Callback {
        private List<ImagesInfo.ImagesBean> mOldDatas, mNewsDatas;

        @Override
        public int getOldListSize() {
            // A null list counts as empty.
            return mOldDatas == null ? 0 : mOldDatas.size();
        }

        @Override
        public int getNewListSize() {
            return mNewsDatas == null ? 0 : mNewsDatas.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ImagesInfo.ImagesBean oldBean = mOldDatas.get(oldItemPosition);
            ImagesInfo.ImagesBean newBean = mNewsDatas.get(newItemPosition);
            return oldBean.getId().equals(newBean.getId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ImagesInfo.ImagesBean oldBean = mOldDatas.get(oldItemPosition);
            ImagesInfo.ImagesBean newBean = mNewsDatas.get(newItemPosition);
            return oldBean.getId().equals(newBean.getId()) && oldBean.getUnlock_type() == newBean.getUnlock_type();
        }
    }

    /**
     * Notifies every row with a matching id. A null or empty payload asks for a full rebind; any
     * other payload takes the partial bind path.
     */
    public void updateImage(String id, String payLoad) {
        for (int i = 0; i < mImagesBeans.size(); i++) {
            if (mImagesBeans.get(i).getId() != null && mImagesBeans.get(i).getId().equals(id)) {
                if (TextUtils.isEmpty(payLoad))
                    notifyItemChanged(i);
                else
                    notifyItemChanged(i, payLoad);
            }
        }
    }

    /**
     * Sets each matching bean's unlock type to IMAGE_UNLOCK_TYPE_NORMAL and rebinds it, which
     * hides its unlock tag. id must not be null, because equals is called on it. The new view type
     * uses the same card layout the ad and subscribe types used.
     */
    public void unlockImageItem(String id) {
        for (int i = 0; i < mImagesBeans.size(); i++) {
            if (id.equals(mImagesBeans.get(i).getId())) {
                mImagesBeans.get(i).setUnlock_type(Constants.IMAGE_UNLOCK_TYPE_NORMAL);
                notifyItemChanged(i);
            }
        }
    }
}
