package com.zaltarel.blue.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space under every row of a list and, if given, above the first row.
 */
public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mFirstTop;

    public RecyclerItemDecoration(int space) {
        this(space, 0);
    }

    public RecyclerItemDecoration(int space, int firstTop) {
        mSpace = space;
        mFirstTop = firstTop;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? mFirstTop : 0, 0, mSpace);
    }
}
