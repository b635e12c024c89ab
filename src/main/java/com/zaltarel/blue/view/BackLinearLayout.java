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
	 * the keyboard is open. Only the key-down event goes to the callback, once a press. Its return
	 * value decides whether the event is consumed.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && null != mCallback) {

			return mCallback.onBack();
		}

		return super.dispatchKeyEventPreIme(event);
	}

	public interface Callback {
		public boolean onBack();
	}
}
