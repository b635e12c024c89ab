package com.zaltarel.blue.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A DrawerLayout that leaves touches inside the set drawer view to that view while the drawer is
 * open, so lists and pagers in the drawer scroll instead of dragging the drawer.
 */
public class MyDrawerLayout extends DrawerLayout {

    private View mDrawerView;

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void set(View drawerView) {
        mDrawerView = drawerView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDrawerView != null && isDrawerOpen(mDrawerView) && ev.getX() >= mDrawerView.getLeft()
                && ev.getX() < mDrawerView.getRight()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
