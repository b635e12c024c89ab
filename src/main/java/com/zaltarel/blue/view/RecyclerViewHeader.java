package com.zaltarel.blue.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A header above a RecyclerView's rows that scrolls away with them. In a BaseRecyclerView it
 * becomes its header row; over a plain RecyclerView it lies on top of it, the first row leaves
 * room for it and it follows the scroll.
 */
public class RecyclerViewHeader extends FrameLayout {

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public static RecyclerViewHeader fromXml(Context context, int layoutRes) {
        RecyclerViewHeader header = new RecyclerViewHeader(context);
        inflate(context, layoutRes, header);
        return header;
    }

    public void attachTo(final RecyclerView recycler) {
        if (recycler instanceof BaseRecyclerView) {
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((BaseRecyclerView) recycler).addHeaderView(this);
            recycler.getAdapter().notifyDataSetChanged();
            return;
        }
        // the list and the header share a new frame in the list's place
        ViewGroup parent = (ViewGroup) recycler.getParent();
        int index = parent.indexOfChild(recycler);
        ViewGroup.LayoutParams params = recycler.getLayoutParams();
        parent.removeView(recycler);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        parent.addView(frame, index, params);
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? getHeight() : 0, 0, 0);
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setTranslationY(-recyclerView.computeVerticalScrollOffset());
            }
        });
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (b - t != ob - ot) {
                    recycler.invalidateItemDecorations();
                }
            }
        });
    }
}
