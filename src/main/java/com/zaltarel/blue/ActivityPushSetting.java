/*
 * Shows five push-notification switches, each starting from a stored preference that defaults to
 * on, and collects changes into a PushSetting. Each switch writes 1 or 0 into its own field of
 * that object. Whenever finish is called, the object goes back to the caller as the "push" extra
 * with RESULT_OK.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.zaltarel.bean.PushSetting;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.view.switchbutton.SwitchButton;
import com.stkj.xtools.Bind;

public class ActivityPushSetting extends BaseActivity {
	@Bind(id = R.id.sb_sys_push)
	SwitchButton mSBSystem;

	@Bind(id = R.id.sb_comment_push)
	SwitchButton mSBComment;

	@Bind(id = R.id.sb_like_push)
	SwitchButton mSBLike;
	
	@Bind(id = R.id.sb_fans_push)
	SwitchButton mSBFans;
	
	@Bind(id = R.id.sb_letter_push)
	SwitchButton mSBLetter;

	/**
	 * Built from the same stored values as the switches, so a switch left untouched keeps its
	 * stored value in the result.
	 */
	PushSetting mPush;

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_push_setting;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {

		// getParam's result is cast to boolean, with true as the default when nothing is stored.
		boolean is_sys = (boolean) Preference.getParam("push_setting_system",
				true);
		
		boolean is_comment = (boolean) Preference.getParam(
				"push_setting_comment", true);
		
		boolean is_like = (boolean) Preference.getParam("push_setting_like",
				true);
		boolean is_fans = (boolean) Preference.getParam("push_setting_fans",
				true);
		boolean is_letter = (boolean) Preference.getParam("push_setting_letter",
				true);
		
		mPush = new PushSetting(is_sys, is_comment, is_like, is_fans, is_letter);
		

		// The checked states are set before any listener is attached, so these first calls do not
		// change mPush.
		mSBSystem.setChecked(is_sys);
		mSBComment.setChecked(is_comment);
		mSBLike.setChecked(is_like);
		mSBFans.setChecked(is_fans);
		mSBLetter.setChecked(is_letter);
		

		mSBSystem
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mPush.setSystem_message(isChecked ? 1 : 0);
					}
				});

		mSBComment
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mPush.setComment_message(isChecked ? 1 : 0);
					}
				});

		mSBLike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mPush.setLike_message(isChecked ? 1 : 0);
				setResult(RESULT_OK);
			}
		});
		
		mSBFans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mPush.setFollow_message(isChecked ? 1 : 0);
				
			}
		});
		
		mSBLetter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mPush.setLetter_message(isChecked ? 1 : 0);
				
			}
		});
	}

	@Override
	public Context getCls() {
		return this;
	}

	/**
	 * Placing the result here means any close that passes through finish returns mPush, whether or
	 * not a switch changed.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("push", mPush);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
