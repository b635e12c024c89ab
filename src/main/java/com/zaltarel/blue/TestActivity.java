/*
 * An empty screen that only inflates activity_test and returns itself from getCls.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.os.Bundle;

import com.zaltarel.blue.framework.BaseActivity;

public class TestActivity extends BaseActivity{

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_test;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
	}

	@Override
	public Context getCls() {
		return this;
	}


}
