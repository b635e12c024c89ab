package com.zaltarel.blue.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AbstractViewHolder {

    public View view;

    /**
     * Inflate a view to ViewHolder and do something for UI
     *
     * @param context
     * @return
     */
    public View inflate(Context context) {
        LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = lf.inflate(getResource(), null, false);
        setupViews();
        return view;
    }

    /**
     * Custom view to ViewHolder and do something for UI
     *
     * @param v
     * @return
     */
    public View inflate(View v) {
        view = v;
        setupViews();
        return view;
    }

    public View findViewById(int vid) {
        return view.findViewById(vid);
    }

    public abstract int getResource();

    public abstract void setupViews();

}
