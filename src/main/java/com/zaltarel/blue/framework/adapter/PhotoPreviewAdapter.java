/*
 * Feeds a ViewPager with one PhotoPreviewFragment per image URI string, passing the URI and the
 * close flag as fragment arguments. The adapter keeps the list it was given, and the remove
 * methods change that same list, so the caller sees removals as well.
 */
package com.zaltarel.blue.framework.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaltarel.blue.PhotoPreviewFragment;

import java.util.List;

public class PhotoPreviewAdapter extends FragmentStatePagerAdapter {

    private List<String> list;

    private boolean isClose;

    public PhotoPreviewAdapter(FragmentManager fm, List<String> list) {
        super(fm);
        this.list = list;
    }

    public PhotoPreviewAdapter(FragmentManager fm, List<String> list, boolean isClose) {
        super(fm);
        this.list = list;
        this.isClose = isClose;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public List<String> getList() {
        return list;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", list.get(position));
        bundle.putBoolean("is_close", isClose);
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null when the position is at or past the end of the list.
     */
    public String getItemBean(int position) {
        return list.size() > position ? list.get(position) : null;
    }

    /**
     * Positions at or past the end are ignored and trigger no refresh.
     */
    public void remove(int position) {
        if (list.size() > position) {
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first equal string, and does nothing when the list has none.
     */
    public void remove(String bean) {
        if (list.contains(bean)) {
            list.remove(bean);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
