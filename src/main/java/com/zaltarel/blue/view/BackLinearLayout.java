package com.zaltarel.blue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class BackLinearLayout extends LinearLayout {

	Callback mCallback;
	
	public void setOnBackListener(Callback callback) {
		this.mCallback = callback;
	}

	public BackLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This runs before the soft keyboard handles the key, so Back reaches the callback even while
	 * the keyboard is open. Only the key code is checked, so both down and up events go to the
	 * callback. Its return value decides whether the event is consumed.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && null != mCallback) {

			return mCallback.onBack();
		}

		return super.dispatchKeyEventPreIme(event);
	}

	public interface Callback {
		public boolean onBack();
	}
}
