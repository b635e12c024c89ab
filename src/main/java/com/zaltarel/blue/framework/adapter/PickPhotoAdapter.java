/*
 * Drives a photo picker grid in which position 0 is a camera tile and later positions show local
 * image paths, each with a check box. Selected paths live in mSet, which is passed to the Callback
 * after each accepted change and read on every bind to restore the check state of recycled rows.
 * Taps on the camera tile or on a photo row go to the base adapter's item click listener, while
 * taps on the photo or the check box toggle selection within the mMaxSelect limit.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.Util;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class PickPhotoAdapter extends RecyclerAdapter<String,RecyclerView.ViewHolder> {
    public static final int CAMERA = 0;
    public static final int ITEM = 1;
    /**
     * Pixel height given to every photo view; its width fills the cell.
     */
    public int width;
    public Context mContext;
    public int mMaxSelect;
    /**
     * LinkedHashSet keeps paths in the order they were selected; the callback receives this same
     * instance after each change.
     */
    public HashSet<String> mSet = new LinkedHashSet<String>();
    private ResizeOptions mOptions;
    private Callback mCallback;


    public PickPhotoAdapter(Context context,int width,int maxSelect,Callback callback) {
        this.mContext = context;
        this.width = width;
        this.mMaxSelect = maxSelect;
        mCallback = callback;
        mOptions = new ResizeOptions(70, 70);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == CAMERA) {
            View cameraView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_camera, parent, false);
            holder = new CameraHolder(cameraView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pick_photo_item, parent, false);
            holder = new ItemHolder(view);
        }

        return holder;
    }

    // The first position is the camera entry, all others are photos
    @Override
    public int getItemViewType(int position) {
        int type = CAMERA;
        if (position != 0) {
            type = ITEM;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemHolder){
            final ItemHolder hold = (ItemHolder) holder;
            final String uri = getItem(position);
            // Null or empty paths are skipped, leaving the holder's image and check state
            // unchanged.
            if(!TextUtils.isEmpty(uri)) {
                // The tag carries the path to the check box listener, which has no other link to
                // the photo it belongs to.
                hold.checkBox.setTag(uri);
                hold.photo.post(new Runnable() {
                    @Override
                    public void run() {
                        Application.getInstance().getImageLoader().displayImage("file://" + uri, hold.photo);
                    }
                });
                // Check state is reset from mSet on every bind because the holder may have shown
                // another photo before.
                if (!mSet.contains(hold.checkBox.getTag().toString())) {
                    hold.checkBox.setChecked(false);
                } else {
                    hold.checkBox.setChecked(true);
                }
            }
        }
    }

    public class CameraHolder extends RecyclerView.ViewHolder {
        private TextView title;
        public CameraHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            // The camera tile reports its taps through the same item click listener as the photo
            // rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mItemClickListener) {
                        mItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        private ImageView photo;
        private CheckBox checkBox;
        public ItemHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mItemClickListener) {
                        mItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

            photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            // Width fills the cell and height is the width given to the constructor, so each photo
            // is exactly that many pixels tall.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            photo.setLayoutParams(layoutParams);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture clicks the check box, so both routes pass through the
                    // limit check below.
                    checkBox.performClick();
                }
            });

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox box = (CheckBox)v;
                    // The check box has already toggled when onClick runs, so isChecked is the new
                    // state. With mMaxSelect at 9 and 9 paths selected, checking a tenth reverts
                    // it, shows a toast naming the limit, and skips the callback.
                    if(box.isChecked() && mSet.size() >= mMaxSelect){
                        checkBox.setChecked(false);
                        Util.showToast(mContext,"您最多只能选择"+mMaxSelect+"张图片");
                    }else {
                        if (box.isChecked()) {
                            mSet.add(box.getTag().toString());
                            box.setChecked(true);
                        } else {
                            mSet.remove(box.getTag().toString());
                            box.setChecked(false);
                        }

                        // The owner receives the live set after every accepted check or uncheck.
                        if (mCallback != null) {
                            mCallback.photoSelect(mSet);
                        }
                    }
                }
            });
        }
    }

    public interface Callback{
        void photoSelect(HashSet<String> set);
    }
}
