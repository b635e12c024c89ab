/*
 * Minimal screen that only inflates its layout, does nothing once loaded, and offers a static
 * start helper so another activity can open it.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltarel.blue.framework.BaseActivity;

public class ActivitySample extends BaseActivity {
	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_sample;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		
	}

	@Override
	public Context getCls() {
		return this;
	}
	
	public static void start(Activity activity){
		activity.startActivity(new Intent(activity, ActivitySample.class));
	}
	
}
