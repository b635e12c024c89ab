/*
 * Shows the signed-in user's coin balance together with two task tables: one-time beginner tasks
 * and daily earning rules. Three GET requests start in onViewDidLoad, and each success callback
 * parses the JSON with fastjson into a JsonResult wrapper. One callback writes the balance into
 * mTVExp, and the other two each fill one of the two QuickAdapters. onResume reloads the nickname
 * and avatar from Preference and repeats the balance and beginner-task requests; the daily table
 * is requested only from onViewDidLoad. Beginner rows link to the profile editor, the rules text
 * links to a web page, and the menu item opens the coin history screen.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.RuleBean;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.User;
import com.zaltarel.bean.UserExBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.adapter.BaseAdapterHelper;
import com.zaltarel.blue.framework.adapter.QuickAdapter;
import com.zaltarel.blue.view.CircleImageView;
import com.zaltarel.blue.view.NoScrollListView;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

public class ActivityMyCoin extends BaseActivity {
	
	@Bind(id=R.id.tv_nick)
	TextView mTVNick;
	@Bind(id=R.id.iv_header)
	CircleImageView mIVHeader;
	@Bind(id=R.id.tv_level)
	TextView mTVLevel;
	@Bind(id=R.id.tv_exp)
	TextView mTVExp;
	@Bind(id=R.id.lv_new_hand)
	NoScrollListView mNewHandListView;
	@Bind(id=R.id.lv_daily)
	NoScrollListView mDailyListView;
	@Bind(id=R.id.tv_rules,onClick="click")
	TextView mTVRules;
	
	/**
	 * Beginner-task adapter and daily-rule adapter. Both are created in onViewDidLoad before any
	 * request is sent, so the success callbacks find them in place.
	 */
	QuickAdapter<RuleBean> mNewHandAdapter,mDailyAdapter;
	VolleyUtils mHttp = new VolleyUtils();
	

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_my_coin;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState){
		mDailyListView.setFocusable(false);
		mNewHandListView.setFocusable(false);
		
		mTVRules.setText(Html.fromHtml("点击了解&lt;&lt;<font color='#e62f17'>狼币规则</font>&gt;&gt;"));
		// The header uses the same view ids as the level screen. Here the level label is hidden,
		// and the experience view becomes the coin display: it gets a coin icon background, and
		// requestCoin fills in the balance text.
		mTVLevel.setVisibility(View.GONE);
		mTVExp.setBackgroundResource(R.drawable.ic_my_coin);
		
		mNewHandAdapter = new QuickAdapter<RuleBean>(this,R.layout.item_view_new_hand_task) {
			@Override
			protected void convert(BaseAdapterHelper helper, final RuleBean item) {
				// Only a finished value of 1 gets the completed style. A value of 0, or any other
				// value, shows the unfinished style and label.
				if(item.getFinished() == 1){
					helper.setBackgroundRes(R.id.tv_finish, R.drawable.shape_task_finished);
					helper.setTextColorRes(R.id.tv_finish, R.color.default_text);
					helper.setText(R.id.tv_finish, "已完成");
				}else{
					helper.setBackgroundRes(R.id.tv_finish, R.drawable.shape_task_unfinish);
					helper.setTextColorRes(R.id.tv_finish, R.color.white);
					helper.setText(R.id.tv_finish, "去完成");
				}
				helper.setText(R.id.tv_title, item.getAction_title());
				helper.setText(R.id.tv_count, String.valueOf(item.getQuantity()));
				
				// The listener checks the same item, so a tap opens the profile editor only while
				// finished == 0. A row with finished == 1, or any other value, ignores taps.
				helper.setOnClickListener(R.id.tv_finish, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(item.getFinished() == 0){
							start(new Intent(ActivityMyCoin.this,ActivityUpdatePersonInfo.class));
						}
					}
				});
			}
		};
		
		mDailyAdapter = new QuickAdapter<RuleBean>(this,R.layout.item_view_rule) {
			@Override
			protected void convert(BaseAdapterHelper helper, RuleBean item) {
				// Position 0 is a header row that ignores its item and shows fixed column labels,
				// which is why requestDaily puts a null in front of the server items. Later rows
				// alternate: white on odd positions and gray on even ones.
				final int position = helper.getPosition();
				if(position == 0){
					helper.setBackgroundColor(R.id.ll_container, Color.parseColor("#ffc406"));
					helper.setTextColorRes(R.id.tv_title, R.color.white);
					helper.setTextColorRes(R.id.tv_count, R.color.white);
					helper.setTextColorRes(R.id.tv_des, R.color.white);
					
					helper.setText(R.id.tv_title, "行为");
					helper.setText(R.id.tv_count, "狼币");
					helper.setText(R.id.tv_des, "说明");
					
					final TextView tvTitle = helper.getView(R.id.tv_title);
					tvTitle.setGravity(Gravity.CENTER);
					
					final TextView tvCount = helper.getView(R.id.tv_count);
					tvCount.setGravity(Gravity.CENTER);
					
					final TextView tvDes = helper.getView(R.id.tv_des);
					tvDes.setGravity(Gravity.CENTER);
					
					tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					tvDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}else if(position % 2 != 0){
					helper.setBackgroundColor(R.id.ll_container, Color.parseColor("#ffffff"));
				}else{
					helper.setBackgroundColor(R.id.ll_container, Color.parseColor("#dadada"));
				}
				
				if(position > 0){
					helper.setText(R.id.tv_title, item.getAction_title());
					// Non-negative quantities get an explicit plus and negative ones keep their
					// own sign: 5 becomes "+5", 0 becomes "+0" and -3 stays "-3".
					helper.setText(R.id.tv_count, item.getQuantity() >= 0 ? "+" + item.getQuantity() : String.valueOf(item.getQuantity()));
					helper.setText(R.id.tv_des, item.getDescription());
				}
			}
		};
		
		mNewHandListView.setAdapter(mNewHandAdapter);
		mDailyListView.setAdapter(mDailyAdapter);
		
		// The three requests are independent. Each callback touches only its own view or adapter,
		// so the replies may arrive in any order.
		requestCoin();
		requestNewHand();
		requestDaily();
		
	}
	
	 private void requestNewHand(){
		 mHttp.get("http://api.service.example:6969/user/get/coin/newhand/rules", null, new RequestCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					JsonResult<ListBean<RuleBean>> jsonBean = JSON.parseObject(result.toString(),new TypeReference<JsonResult<ListBean<RuleBean>>>(){});
					// Clearing first means the call from onResume replaces the rows instead of
					// appending a second copy.
					mNewHandAdapter.clear();
					mNewHandAdapter.addAll(jsonBean.getExtra().getItems());
				}

			});
	 }
	
	private void requestDaily(){
		mHttp.get("http://api.service.example:6969/user/get/coin/daily/rules", null, new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				JsonResult<ListBean<RuleBean>> jsonBean = JSON.parseObject(result.toString(),new TypeReference<JsonResult<ListBean<RuleBean>>>(){});
				// The null entry fills position 0, which the daily adapter draws as its header.
				// This callback appends without clearing, and it is reached only from
				// onViewDidLoad.
				mDailyAdapter.add(null);
				mDailyAdapter.addAll(jsonBean.getExtra().getItems());
			}

		});
	}
	
	private void requestCoin(){
		mHttp.get("http://api.service.example:6969/user/get/wealth", null, new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				JsonResult<SingleBean<UserExBean>> jsonBean = JSON.parseObject(result.toString(),new TypeReference<JsonResult<SingleBean<UserExBean>>>(){});
				// The balance text changes only when the server code is 0. Any other code leaves
				// the previous text in place.
				if(jsonBean.getCode() == 0){
					mTVExp.setText(String.valueOf(jsonBean.getExtra().getItem().getCoin()));
				}
			}

		});
	}
	
	/**
	 * Handler named in the onClick binding on mTVRules. It opens the web view screen and passes
	 * the rules page as the "url" extra.
	 */
	public void click(View view){
		switch(view.getId()){
		case R.id.tv_rules:
			start(new Intent(this,ActivityWebView.class).putExtra("url", "http://www.service.example/wealth_coin.html"));
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Nickname and avatar come from the locally stored user rather than from a request, and
		// they are refreshed on every resume. The balance and beginner tasks are requested again,
		// so changes made on the screens opened from here show on return.
		User user = Preference.getUser();
		if(user != null){
			mTVNick.setText(user.getNickname());
			Application.getInstance().getImageLoader().displayImage(user.getAvatar().getThumbnail_url(), mIVHeader);
		}
		requestCoin();
		requestNewHand();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_text_setting, menu);
		// The settings item of the shared text menu is retitled here. Selecting it in
		// onOptionsItemSelected opens the coin history screen.
		menu.findItem(R.id.action_settings).setTitle("明细");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_settings){
			start(new Intent(this,ActivityMyCoinDetail.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public Context getCls() {
		return this;
	}

}
