/*
 * Serves banner pages from a list: each instantiateItem asks the creator for a fresh holder, lets
 * it make the page view and fill it from the item at that position, and adds the view to the
 * pager.
 */
package com.zaltarel.blue.view.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ConvenientBanner: each page gets its own holder, which makes the page's view and
 * fills it from its item.
 */
public class CBPageAdapter<T> extends PagerAdapter {

    public interface Holder<T> {
        View createView(Context context);

        void UpdateUI(Context context, int position, List<T> list, T data);
    }

    private final CBViewHolderCreator<? extends Holder<T>> mCreator;
    /**
     * Kept as given; the page count is its size.
     */
    private final List<T> mData;

    public CBPageAdapter(CBViewHolderCreator<? extends Holder<T>> creator, List<T> data) {
        mCreator = creator;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Holder<T> holder = mCreator.createHolder();
        View view = holder.createView(container.getContext());
        holder.UpdateUI(container.getContext(), position, mData, mData.get(position));
        container.addView(view);
        // The view itself is the page key, which isViewFromObject checks by identity and
        // destroyItem removes.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
