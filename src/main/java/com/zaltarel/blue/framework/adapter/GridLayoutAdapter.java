/*
 * Supplies the cells of a SquareGridLayout for choosing up to a maximum number of images, and
 * keeps the chosen image URIs in an in-memory list. Each image cell opens PhotoPreviewActivity on
 * the full list with deletion enabled. The add cell opens PickPhotoActivity for the remaining
 * slots. Both are started for a result in the host Activity, and the list itself changes only
 * through add, addAll and clear. isFill tells the grid when the list has reached the maximum.
 */
package com.zaltarel.blue.framework.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltarel.blue.PhotoPreviewActivity;
import com.zaltarel.blue.PickPhotoActivity;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.view.SquareGridLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GridLayoutAdapter implements SquareGridLayout.GridAdapter {

    Activity mContext;
    List<String> mData;
    private int mMaxCount = 8;

    public GridLayoutAdapter(Activity context,int maxcount) {
        this.mContext = context;
        this.mData = new ArrayList<>();

        // Overwrites the default of 8, so the constructor argument is the limit that is actually
        // used.
        this.mMaxCount=maxcount;
    }

    @Override
    public int getCount() {

        return mData == null ? 0 : mData.size();
    }

    public void add(String item) {

        mData.add(item);
    }

    public void addAll(Collection<String> items) {

        mData.addAll(items);
    }

    public void clear() {

        mData.clear();
    }

    /**
     * Returns the backing list itself, not a copy; the preview launch casts it and relies on it
     * being an ArrayList.
     */
    public List<String> getList() {

        return mData;
    }
    public List<String> getFileList() {
        List<String> fileList=new ArrayList<>();

        for(int i=0;i<mData.size();i++){
            String file_path =mData.get(i).substring("file://".length());

            fileList.add(file_path);
        }

        return fileList;
    }

    @Override
    public View getView(final int position) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_square_item, null);
        SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.pic);
        Application.getInstance().getImageLoader().displayImage(mData.get(position), iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewUtils.startForResult(mContext, new Intent(mContext, PhotoPreviewActivity.class)
                        .putStringArrayListExtra("images", (ArrayList)getList())
                        .putExtra("position", position)
                        .putExtra("delete", true), PhotoPreviewActivity.REQUEST_CODE);
            }
        });
        return view;
    }

    @Override
    public View getAddView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_square_item, null);
        SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.pic);
        iv.getHierarchy().setPlaceholderImage(R.drawable.ic_add_pic);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks only for the free slots, so a limit of 9 with 4 images already chosen
                // passes max_select 5.
                ViewUtils.startForResult(mContext,new Intent(mContext, PickPhotoActivity.class).putExtra("max_select", mMaxCount - getCount()), PickPhotoActivity.REQUEST_CODE);
            }
        });
        return view;
    }

    @Override
    public boolean isFill() {
        // Uses exact equality, so the grid counts as full only when the list size equals the
        // limit.
        return getCount() == mMaxCount;
    }
}
