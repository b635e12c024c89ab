/*
 * A demo screen with four buttons, each triggering one ViewUtils feedback helper: a toast with an
 * icon, an alert with an icon, a dialog built from an inflated layout, and a reward notice.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.ViewUtils;
import com.stkj.xtools.Bind;

public class ToastTestActivity extends BaseActivity {

	@Bind(id = R.id.btn_toast, onClick = "click")
	Button mBtnToast;
	@Bind(id = R.id.btn_tip, onClick = "click")
	Button mBtnTip;
	@Bind(id = R.id.btn_tk, onClick = "click")
	Button mBtnTk;
	@Bind(id = R.id.btn_reward, onClick = "click")
	Button mBtnReward;

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_toast_test;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {

	}

	@Override
	public Context getCls() {
		return null;
	}

	/**
	 * All four buttons are routed here by their Bind annotations, and the view id picks which
	 * helper runs.
	 */
	public void click(View view){
		switch (view.getId()) {
		case R.id.btn_toast:
			ViewUtils.show("哈哈哈哈", R.drawable.ic_tip_ok);
			break;
		case R.id.btn_tip:
			ViewUtils.alert(this, "发布成功", R.drawable.ic_chb_checked);

			break;
		case R.id.btn_tk:
			View v = View.inflate(this, R.layout.dialog_no_coin, null);
			Dialog d = ViewUtils.makeDialog(this, v);
			d.show();
			break;
			
		case R.id.btn_reward:
			ViewUtils.showReward("每日登陆", 5, 3);
			break;
		}
	}
	
	
	/**
	 * Returns full-width, content-height layout params whose top margin equals the action bar's
	 * current height, so a view placed with them in a FrameLayout starts just below the bar.
	 */
	public FrameLayout.LayoutParams getBelowActionBarParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, getSupportActionBar().getHeight(), 0, 0);
		return layoutParams;
	}

}
