/*
 * Holds one inflated list row and looks up its child views by id, caching each lookup so a
 * recycled row does not search its view tree again. get either builds a helper, which inflates the
 * layout and stores itself in the row's tag, or takes the helper back from a recycled row's tag,
 * and in both cases records the current position. Each setter finds its view through the cache,
 * changes it and returns the helper so calls can chain.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Row holder for QuickAdapter: caches the row's views by id and knows the row's position.
 */
public class BaseAdapterHelper {

    /**
     * View per id, filled on the first getView(id); the entries stay valid because the row is
     * recycled, never re-inflated.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;
    private final View mConvertView;
    private int mPosition;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        // Inflated with the parent but not attached, so the parent's layout params apply while the
        // list adds the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this helper again when the list hands the row back as
        // convertView.
        mConvertView.setTag(this);
    }

    /** Reuses the helper of a recycled row, or inflates a new row. */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A convertView must have come from this class, because its tag is cast back; an adapter
        // that uses a single layout keeps that true.
        BaseAdapterHelper helper = convertView == null ? new BaseAdapterHelper(context, parent, layoutId)
                : (BaseAdapterHelper) convertView.getTag();
        // Reset on every bind because a recycled row may have shown another item.
        helper.mPosition = position;
        return helper;
    }

    public View getView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // An id with no view is stored as null and searched for again on the next call.
            mViews.put(viewId, view);
        }
        // Unchecked cast: a wrong T fails with ClassCastException where the result is assigned.
        return (T) view;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setTextColorRes(int viewId, int colorRes) {
        TextView view = getView(viewId);
        view.setTextColor(mContext.getResources().getColor(colorRes));
        return this;
    }

    public BaseAdapterHelper setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseAdapterHelper setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseAdapterHelper setImageUri(int viewId, Uri uri) {
        // The view with this id must be a Fresco SimpleDraweeView.
        SimpleDraweeView view = getView(viewId);
        view.setImageURI(uri);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they take no space in the row.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
        return this;
    }
}
