/*
 * An ImageView that loads a URL through the application's shared image loader. It shows one
 * placeholder drawable when loading starts, fails or is cancelled. After the next layout it can
 * also set its own height from its measured width and a given width-to-height pair.
 */
package com.zaltarel.blue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Application;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class UniversalImageView extends ImageView {

	public UniversalImageView(Context context) {
		super(context);
	}
	
	public UniversalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UniversalImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		Application.getInstance().getImageLoader().displayImage(url, this, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				// The placeholder replaces the current image as soon as a new load begins, so the
				// previous picture is not left showing during the load.
				setImageResource(R.drawable.no_media);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				setImageResource(R.drawable.no_media);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				setImageResource(R.drawable.no_media);
			}

		});
	}

	public void setRatioByWidth(final float w, final float h){
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// With w 16, h 9 and a measured width of 320, the ratio is 0.5625 and the height
				// is (int)(320 * 0.5625) = 180; layout params must already be set.
				float ratio = h / w;
				int width = getMeasuredWidth();
				int height = (int) (width * ratio);
				ViewGroup.LayoutParams lp = getLayoutParams();
				lp.height = height;
				setLayoutParams(lp);
				// The listener removes itself, so the height is applied at one layout only and
				// later width changes are not followed.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

		});
	}
}
