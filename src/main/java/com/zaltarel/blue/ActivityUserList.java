/*
 * Lists users for one of three queries chosen by the type extra: the users who liked a post, a
 * user's followers, or the users a user follows. onViewDidLoad picks the endpoint, query string
 * and title, wires pull-to-refresh and an end-of-list scroll listener, and then triggers a
 * refresh. Both triggers call request(), which fetches page number page. page and total_page are
 * shared state that each server reply overwrites. Tapping a row opens ActivityOtherInfo for that
 * user.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.User;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.adapter.UserListAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.DividerDecoration;
import com.zaltarel.blue.view.LoadingLayout;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

public class ActivityUserList extends BaseActivity {

	VolleyUtils mHttp=new VolleyUtils();

	@Bind(id = R.id.rv_list)
	RecyclerView mRecyclerView;
	@Bind(id = R.id.ptr_layout)
	PtrClassicFrameLayout mFrameLayout;
	@Bind(id = R.id.layout_loading)
	LoadingLayout mLoadingLayout;

    UserListAdapter mAdapter;

	String link;
	String params;
	/**
	 * 0 selects the liked-users list, and TYPE_FANS or TYPE_FOLLOW select the other two. Any other
	 * value leaves link and params null.
	 */
	int type;
	int user_id;
	long post_id;

	public static final int TYPE_FANS=1;
	public static final int TYPE_FOLLOW=2;

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_user_list;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		// The post id is read as a long and the user id as an int. Missing extras default to 0.
		post_id=getIntent().getLongExtra("id",0);
		type = getIntent().getIntExtra("type", 0);
        user_id=getIntent().getIntExtra("user_id", 0);

        switch (type) {
        case 0:
            link = "http://api.app.example:6969/post/liked/users";
            // params is built once here, and request() appends the page number to it.
            params = HttpUtil.makeUrlParams(HttpUtil.KV.make("post_id",post_id));
            setTitle("点赞");
            break;
        case TYPE_FANS:
            link = "http://api.app.example:6969/user/follower";
            params = HttpUtil.makeUrlParams(HttpUtil.KV.make("user_id", user_id));
            setTitle("粉丝");
            break;
        case TYPE_FOLLOW:
            link = "http://api.app.example:6969/user/following";
            params = HttpUtil.makeUrlParams(HttpUtil.KV.make("user_id", user_id));
            setTitle("关注");
            break;
        default:
            break;
        }

		mFrameLayout.setLastUpdateTimeRelateObject(this);
		mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull restarts from page 1, and request() clears the adapter when the reply
				// reports page 1.
				page=1;
				request();
			}
		});

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerDecoration(this, Util.dip2px(this, 10)));

        LinearLayoutManager manager=new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new UserListAdapter();
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                User user = mAdapter.getItem(position);
                if (user != null) {
                    // Opens the tapped user's profile by user_id. A null item does nothing.
                    ActivityUserList.this.start(new Intent(ActivityUserList.this, ActivityOtherInfo.class).putExtra("user_id", user.getUser_id()));
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // The listener receives the app's image loader and this layout manager. onLoadMore asks
        // for the next page only while page is below total_page, so nothing is sent after the last
        // page.
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                if (page < total_page) {
                    page++;
                    request();
                }
            }
        });

		// autoRefresh runs onRefreshBegin, which makes the first load; no separate initial request
		// is needed.
		mFrameLayout.autoRefresh();
	}

	@Override
	public Context getCls() {
		return this;
	}

	/**
	 * page is the page last requested or returned. total_page stays 0 until the first reply, which
	 * blocks onLoadMore until then.
	 */
	int page=1;
	int total_page;
	private void request(){
		// For page 3 this is params followed by &page=3.
		final String p = params + "&page=" + page;

		mHttp.get(link, p, new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				mFrameLayout.refreshComplete();
				mLoadingLayout.loadComplete();

				JsonResult<ListBean<User>> jsonBean=JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<User>>>(){});
				// Both counters are taken from the reply before the code is checked, so the
				// server's current_page overrides the local counter.
				page=jsonBean.getExtra().getCurrent_page();
				total_page=jsonBean.getExtra().getTotal_page();

				if(jsonBean.getCode()==0){
					// Page 1 replaces the list and later pages append to it.
					if(page==1){
						mAdapter.clear();
					}
					mAdapter.addAll(jsonBean.getExtra().getItems());
				}
			}

			@Override
			public void onError(int what, Throwable e) {
				super.onError(what, e);
				// Both loading indicators are stopped on error too, as in onSuccess. A failed later
				// page is rolled back, so the next scroll asks for it again.
				mFrameLayout.refreshComplete();
				mLoadingLayout.loadComplete();
				if(page>1) page--;
			}
		});

	}

}
