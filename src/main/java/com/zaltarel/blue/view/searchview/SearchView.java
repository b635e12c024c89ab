package com.zaltarel.blue.view.searchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A search box over a list: while the box is empty the hot provider's view shows; typing shows
 * the result provider's view and asks it to search the words typed. A pick in either view goes to
 * the item click listener.
 */
public class SearchView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(Object obj);
    }

    /** Shows its items in a view of its own; a picked item goes to the listener. */
    public interface Provider {
        View getView(ViewGroup parent, OnItemClickListener listener);
    }

    public interface ResultProvider extends Provider {
        /** Shows the items found for the keyword (never empty). */
        void search(String keyword);
    }

    private final EditText mETKeyword;
    private final FrameLayout mContainer;
    private View mHotView, mResultView;
    private ResultProvider mResultProvider;
    private OnItemClickListener mItemClickListener;

    private final OnItemClickListener mDispatch = new OnItemClickListener() {
        @Override
        public void onItemClick(Object obj) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(obj);
            }
        }
    };

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mETKeyword = new EditText(context);
        mETKeyword.setSingleLine();
        mETKeyword.setHint("搜索");
        addView(mETKeyword, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContainer = new FrameLayout(context);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mETKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showFor(s.toString().trim());
            }
        });
    }

    public void setHotProvider(Provider provider) {
        mHotView = add(provider);
        showFor(mETKeyword.getText().toString().trim());
    }

    public void setResultProvider(ResultProvider provider) {
        mResultProvider = provider;
        mResultView = add(provider);
        showFor(mETKeyword.getText().toString().trim());
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private View add(Provider provider) {
        View view = provider.getView(mContainer, mDispatch);
        mContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private void showFor(String keyword) {
        if (mHotView != null) {
            mHotView.setVisibility(keyword.isEmpty() ? VISIBLE : GONE);
        }
        if (mResultView != null) {
            mResultView.setVisibility(keyword.isEmpty() ? GONE : VISIBLE);
            if (!keyword.isEmpty()) {
                mResultProvider.search(keyword);
            }
        }
    }
}
