/*
 * Shows one page built from its arguments: a drawable from the "res" id and the "title" text. Only
 * on the page whose "pos" is 3, it also shows a start button. Pressing that button stores the
 * current app version code under "version_code", opens ActivityMain with a fade and finishes the
 * host activity.
 */
package com.zaltarel.blue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarel.blue.framework.AppUtils;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.PreferenceApp;
import com.zaltarel.blue.framework.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.stkj.xtools.Bind;

public class SplashFragment extends BaseFragment {

	@Bind(id = R.id.iv_image)
	SimpleDraweeView mIVImage;
	@Bind(id = R.id.tv_title)
	TextView mTVTitle;
	@Bind(id = R.id.btn_start)
	Button mBtnStart;

	
	@Override
	protected int onLoadViewResource() {
		return R.layout.fragment_splash;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		super.onViewDidLoad(savedInstanceState);
		int resid = getArguments().getInt("res");
		String title = getArguments().getString("title");
		int pos = getArguments().getInt("pos");
		mIVImage.setImageURI(Uri.parse("res://drawable/" + resid));
		mTVTitle.setText(title);

		// On any other position the button keeps whatever visibility the layout gives it.
		if (pos == 3) {
			mBtnStart.setVisibility(View.VISIBLE);
			mBtnStart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The version code is stored before ActivityMain is started and the host
					// activity finishes.
					PreferenceApp.setParam("version_code", AppUtils.getAppVersionCode(Application.getInstance()));
					ViewUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityMain.class), R.anim.alpha_in, R.anim.alpha_out);
					getActivity().finish();
				}
			});
		}

	}

	@Override
	public String getClassName() {
		return getClass().getSimpleName();
	}

}
