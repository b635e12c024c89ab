/*
 * A RelativeLayout that inflates a loading overlay into itself, keeps that overlay drawn above its
 * other children, and hides it when loadComplete is called. Nothing in the class shows the overlay
 * again afterwards.
 */
package com.zaltarel.blue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltarel.blue.R;

public class LoadingLayout extends RelativeLayout {

	private Context mContext;
	RelativeLayout mLoadingView;
	TextView mTVLoading;

	/**
	 * Only the two-argument constructor inflates the overlay; after the other two, mLoadingView
	 * stays null and loadComplete does nothing.
	 */
	public LoadingLayout(Context context) {
		super(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_loading, this);
		mLoadingView = (RelativeLayout) findViewById(R.id.rl_container);
		mLoadingView.setBackgroundResource(R.color.appBackground);
		mTVLoading = (TextView) mLoadingView.findViewById(R.id.tv_load_text);
		// The loading text is hidden, so the overlay shows only the app background colour.
		mTVLoading.setVisibility(View.GONE);
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The overlay is moved to the front before every draw, so children added later still sit
		// beneath it until it is hidden.
		bringChildToFront(mLoadingView);
		super.dispatchDraw(canvas);
	}

	public void loadComplete() {
		if (null != mLoadingView) {
			if (mLoadingView.getVisibility() == View.VISIBLE) {
				mLoadingView.setVisibility(View.GONE);
			}
		}
	}

}
