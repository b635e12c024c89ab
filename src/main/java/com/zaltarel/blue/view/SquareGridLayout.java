package com.zaltarel.blue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

/**
 * A grid of picture cells. GridAdapter is what gives the cells: the pictures, then an add cell
 * until it is full (GridLayoutAdapter, which nothing attaches).
 */
public class SquareGridLayout extends GridLayout {

    public interface GridAdapter {
        int getCount();

        View getView(int position);

        View getAddView();

        boolean isFill();
    }

    public SquareGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
