/*
 * Shows the user's saved pixel-art works as cards in a RecyclerView and sends card, delete and
 * refresh taps to one listener as (position, image id). The adapter holds the caller's list by
 * reference: deleteImageByPosition removes from it, refreshImageByPosition resets an item's
 * progress, and both then notify the view. Payload rebinds ("update") go through the
 * three-argument onBindViewHolder, which redraws only the tick and image. updateImage only sends
 * notifications; it never adds to the list itself.
 */
package com.daltedex.module_pixelpaint.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.data.dbmodel.ImageWorkInfo;
import com.daltedex.module_pixelpaint.fragment.MyWorkFragment;
import com.daltedex.module_pixelpaint.view.ImageCardView;

import java.util.List;

public class MyWorkAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType always returns this single type, so the null default in onCreateViewHolder
     * is never reached through this adapter.
     */
    private static final int ITEM_TYPE_NORMAL = 0;

    private Context mContext;

    /**
     * Assigned without copying in the constructor and in setData, so removals here also change the
     * caller's list. Only getItemCount allows it to be null.
     */
    private List<ImageWorkInfo> mImageWorkInfos;

    /**
     * Null until setOnItemClickListener is called; each click handler checks for null before
     * calling it.
     */
    private onItemClickListener mOnItemClickListener;

    /**
     * Each callback gets the holder's layout position at tap time and that item's image id.
     */
    public interface onItemClickListener {

        void onItemClick(int position, String imageId);

        void onDeleteClick(int position, String imageId);

        void onRefreshClick(int position, String imageId);
    }

    public MyWorkAdapter(Context context, List<ImageWorkInfo> data) {
        mContext = context;
        mImageWorkInfos = data;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_NORMAL:
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_mywork_card, parent, false);
                NormalVH normalVH = new NormalVH(v);
                return normalVH;
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof NormalVH) {
                ImageWorkInfo workInfo = mImageWorkInfos.get(position);
                // INVISIBLE rather than GONE keeps the tick's space in the layout, so the card
                // does not shift when the work is completed.
                if (workInfo.isCompleted()) {
                    ((NormalVH) holder).mTick.setVisibility(View.VISIBLE);
                } else {
                    ((NormalVH) holder).mTick.setVisibility(View.INVISIBLE);
                }
                ((NormalVH) holder).mImageView.setId(workInfo.getImageId());
                ((NormalVH) holder).mImageView.update();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderm, int position) {
        if (holderm instanceof NormalVH) {
            ImageWorkInfo workInfo = mImageWorkInfos.get(position);
            if (workInfo.isCompleted()) {
                ((NormalVH) holderm).mTick.setVisibility(View.VISIBLE);
            } else {
                ((NormalVH) holderm).mTick.setVisibility(View.INVISIBLE);
            }
            ((NormalVH) holderm).mImageView.setId(workInfo.getImageId());
            holderm.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Reads the position at tap time, not at bind time. After a removal shifts
                        // later items without rebinding them, the callback still gets their
                        // current index.
                        int pos = holderm.getLayoutPosition();
                        mOnItemClickListener.onItemClick(pos, mImageWorkInfos.get(pos).getImageId());
                    }
                }
            });

            ((NormalVH) holderm).mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        int pos = holderm.getLayoutPosition();
                        mOnItemClickListener.onDeleteClick(pos, mImageWorkInfos.get(pos).getImageId());
                    }
                }
            });

            ((NormalVH) holderm).mRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        int pos = holderm.getLayoutPosition();
                        mOnItemClickListener.onRefreshClick(pos, mImageWorkInfos.get(pos).getImageId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items. The other methods call size() directly and need a
        // non-null list.
        return mImageWorkInfos == null ? 0 : mImageWorkInfos.size();
    }

    /**
     * Looks up the four subviews once per holder so binds don't search the view tree again.
     */
    static class NormalVH extends RecyclerView.ViewHolder {

        public View mTick;

        public ImageCardView mImageView;

        public TextView mRefresh;

        public TextView mDelete;

        public NormalVH(View itemView) {
            super(itemView);
            mTick = itemView.findViewById(R.id.tick);
            mImageView = itemView.findViewById(R.id.image);
            mRefresh = itemView.findViewById(R.id.refresh);
            mDelete = itemView.findViewById(R.id.delete);
        }
    }

    public void setOnItemClickListener(onItemClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * An out-of-range pos changes nothing, but the empty check still runs. Any call on an empty
     * list shows the fragment's empty background.
     */
    public void deleteImageByPosition(int pos) {
        if (pos >= 0 && pos < mImageWorkInfos.size()) {
            mImageWorkInfos.remove(pos);
            notifyItemRemoved(pos);
        }
        if (mImageWorkInfos.size() == 0) {
            MyWorkFragment.getFragment().showEmptyBg();
        }
    }

    /**
     * Sets progress to 0 and sends the "update" payload, so only the partial three-argument bind
     * runs for that card.
     */
    public void refreshImageByPosition(int pos) {
        if (pos >= 0 && pos < mImageWorkInfos.size()) {
            mImageWorkInfos.get(pos).setProgress(0f);
            notifyItemChanged(pos, "update");
        }
    }

    /**
     * Every item whose id matches is notified, duplicates included. With no match it signals an
     * insert at index size(): for a 3-item list that is notifyItemInserted(3).
     */
    public void updateImage(String imageId) {
        boolean update = false;
        for (int i = 0; i < mImageWorkInfos.size(); i++) {
            ImageWorkInfo workInfo = mImageWorkInfos.get(i);
            if (workInfo.getImageId().equals(imageId)) {
                update = true;
                notifyItemChanged(i, "update");
            }
        }
        if (!update) {
            notifyItemInserted(mImageWorkInfos.size());
        }
    }

    /**
     * Replaces the list reference without notifying, so the view changes only after a later notify
     * call.
     */
    public void setData(List<ImageWorkInfo> data) {
        mImageWorkInfos = data;
    }
}
