/*
 * Lets the user pick a circle through a SearchView, then returns it as the circle extra with
 * RESULT_OK and closes. The id of the circle already chosen arrives in EXTRA_CHECKED_ID,
 * defaulting to 0, and is passed to both the hot-list and the search-result provider.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltarel.bean.Circle;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.view.searchview.HotCircleProvider;
import com.zaltarel.blue.view.searchview.ResultCircleProvider;
import com.zaltarel.blue.view.searchview.SearchView;
import com.stkj.xtools.Bind;

public class ActivityChooseCircle extends BaseActivity {
	public static final String EXTRA_CHECKED_ID = "checked_id";

	@Bind(id = R.id.searchview)
	SearchView mSearchView;

	private int mCheckId;

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_choose_circle;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		mCheckId = getIntent().getIntExtra(EXTRA_CHECKED_ID, 0);
		mSearchView.setHotProvider(new HotCircleProvider(this, mCheckId));
		mSearchView.setResultProvider(new ResultCircleProvider(this, mCheckId));

		mSearchView.setItemClickListener(new SearchView.OnItemClickListener() {
			@Override
			public void onItemClick(Object obj) {
				// The cast expects the providers to supply Circle objects; a null click is ignored
				// and the screen stays open.
				Circle bean = (Circle) obj;
				if (bean != null) {
					Intent intent = new Intent();
					intent.putExtra("circle", bean);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public Context getCls() {
		return this;
	}

}
