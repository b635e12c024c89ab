/*
 * Shows the user's level and experience, a three-segment progress bar with a cursor at the user's
 * position, and a table of experience rules. Three independent requests fill the rules adapter,
 * the level list mLevelList and the user record mUserEx. The level-list and user-record callbacks
 * each call updateUI, which waits until both have arrived and then draws the bar once, guarded by
 * mIsUpdated. onResume only refreshes the nickname and avatar from Preference.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.LevelBean;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.RuleBean;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.User;
import com.zaltarel.bean.UserExBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.adapter.BaseAdapterHelper;
import com.zaltarel.blue.framework.adapter.QuickAdapter;
import com.zaltarel.blue.view.CircleImageView;
import com.zaltarel.blue.view.NoScrollListView;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import java.util.List;

import org.json.JSONObject;

public class ActivityMyLevel extends BaseActivity {
	
	@Bind(id=R.id.tv_nick)
	TextView mTVNick;
	@Bind(id=R.id.iv_header)
	CircleImageView mIVHeader;
	@Bind(id=R.id.tv_level)
	TextView mTVLevel;
	@Bind(id=R.id.tv_exp)
	TextView mTVExp;
	@Bind(id=R.id.list)
	NoScrollListView mListView;
	
	//等级提示图
	@Bind(id=R.id.tv_min_level)
	TextView mTVMinLevel;
	@Bind(id=R.id.tv_min_exp)
	TextView mTVMinExp;
	@Bind(id=R.id.tv_middle_level)
	TextView mTVMiddleLevel;
	@Bind(id=R.id.tv_middle_exp)
	TextView mTVMiddleExp;
	@Bind(id=R.id.tv_max_level)
	TextView mTVMaxLevel;
	@Bind(id=R.id.tv_max_exp)
	TextView mTVMaxExp;
	@Bind(id=R.id.tv_level_cursor)
	TextView mTVLevelCursor;
	
	QuickAdapter<RuleBean> mAdapter;
	VolleyUtils mHttp = new VolleyUtils();
	
	/**
	 * Filled by requestLevelExpRules and requestLevelCoin respectively. Whichever reply arrives
	 * second lets updateUI draw.
	 */
	List<LevelBean> mLevelList;
	UserExBean mUserEx;
	/**
	 * Set after the first full draw, so the other reply, or any later call, does not redraw.
	 */
	boolean mIsUpdated = false;
	
	int mTotalWidth;

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_my_level;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		mListView.setFocusable(false);
		
		// Bar width in pixels: the screen width minus the value Util.dip2px returns for 20. If
		// that value is 60 on a 1080px screen, mTotalWidth is 1020 and each of the three segments
		// in updateUI is 340.
		mTotalWidth = ScreenUtils.getScreenWidth(this) - Util.dip2px(this, 20); 
		
		// Same table layout as the coin screen's daily rules. Position 0 is a header with fixed
		// labels that ignores its item, so requestRules adds a null first. Odd rows are white and
		// even rows gray.
		mAdapter = new QuickAdapter<RuleBean>(this,R.layout.item_view_rule) {
			@Override
			protected void convert(BaseAdapterHelper helper, RuleBean item) {
				final int position = helper.getPosition();
				if(position == 0){
					helper.setBackgroundColor(R.id.ll_container, Color.parseColor("#ffc406"));
					helper.setTextColorRes(R.id.tv_title, R.color.white);
					helper.setTextColorRes(R.id.tv_count, R.color.white);
					helper.setTextColorRes(R.id.tv_des, R.color.white);
					
					helper.setText(R.id.tv_title, "行为");
					helper.setText(R.id.tv_count, "经验");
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
					// Non-negative quantities get an explicit plus: 10 gives "+10", while -5 stays
					// "-5".
					helper.setText(R.id.tv_count, item.getQuantity() >= 0 ? "+" + item.getQuantity() : String.valueOf(item.getQuantity()));
					helper.setText(R.id.tv_des, item.getDescription());
				}
			}
		};
		mListView.setAdapter(mAdapter);
		
		requestRules();
		requestLevelExpRules();
		requestLevelCoin();
		
	}
	
	private void requestRules(){
		mHttp.get("http://api.service.example:6969/user/get/experience/rules", null, new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				JsonResult<ListBean<RuleBean>> jsonBean = JSON.parseObject(result.toString(),new TypeReference<JsonResult<ListBean<RuleBean>>>(){});
				if(jsonBean.getCode() == 0){
					// The null occupies header position 0 ahead of the server rules.
					mAdapter.add(null);
					mAdapter.addAll(jsonBean.getExtra().getItems());
				}
			}

		});
	}
	
	private void requestLevelExpRules(){
		mHttp.get("http://api.service.example:6969/user/get/rank/experience", null, new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				JsonResult<ListBean<LevelBean>> jsonBean = JSON.parseObject(result.toString(),new TypeReference<JsonResult<ListBean<LevelBean>>>(){});
				if(jsonBean.getCode() == 0){
					mLevelList = jsonBean.getExtra().getItems();
					updateUI();
				}
			}

		});
	}
	
	private void requestLevelCoin(){
		mHttp.get("http://api.service.example:6969/user/get/wealth", null, new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				JsonResult<SingleBean<UserExBean>> jsonBean = JSON.parseObject(result.toString(),new TypeReference<JsonResult<SingleBean<UserExBean>>>(){});
				if(jsonBean.getCode() == 0){
					mUserEx = jsonBean.getExtra().getItem();
					updateUI();
				}
			}

		});
	}
	
	private void updateUI(){
		// Drawing requires both replies and a non-empty level list, and the bar is drawn at most
		// once.
		if(!mIsUpdated && mUserEx != null && mLevelList != null && mLevelList.size() != 0){
			
			// The bar shows three consecutive levels, and each gets one third of mTotalWidth.
			int width = mTotalWidth / 3;
			
			//等级提示图数据
			LevelBean minRank = null;
			LevelBean middleRank = null;
			LevelBean maxRank = null;
			int totalExp = 0;
			int leftExp = 0;
			int baseWidth = 0;
			
			// Rank 0: the window starts at the first level, progress is measured from zero
			// experience within that level, and the cursor sits in the first segment.
			if(mUserEx.getRank() == 0){
				minRank = mLevelList.get(0);
				middleRank = mLevelList.get(1);
				maxRank = mLevelList.get(2);
				// The level span is inclusive: min 100 and max 199 give 100 points.
				totalExp = minRank.getMax_quantity() - minRank.getMin_quantity() + 1;
				leftExp = mUserEx.getExperience();
				baseWidth = 0;
			}else if(mUserEx.getRank() == mLevelList.get(1).getRank()){
				minRank = mLevelList.get(1);
				middleRank = mLevelList.get(2);
				maxRank = mLevelList.get(3);
				totalExp = minRank.getMax_quantity() - minRank.getMin_quantity() + 1;
				leftExp = mUserEx.getExperience() - minRank.getMin_quantity();
				baseWidth = 0;
			}else if(mUserEx.getRank() == mLevelList.get(mLevelList.size() - 1).getRank()){
				minRank = mLevelList.get(mUserEx.getRank() - 2);
				middleRank = mLevelList.get(mUserEx.getRank() - 1);
				maxRank = mLevelList.get(mUserEx.getRank());
				totalExp = maxRank.getMax_quantity() - maxRank.getMin_quantity() + 1;
				leftExp = mUserEx.getExperience() - maxRank.getMin_quantity();
				baseWidth = 2 * width;
			}else{
				minRank = mLevelList.get(mUserEx.getRank() - 1);
				middleRank = mLevelList.get(mUserEx.getRank());
				maxRank = mLevelList.get(mUserEx.getRank() + 1);
				totalExp = middleRank.getMax_quantity() - middleRank.getMin_quantity() + 1;
				leftExp = mUserEx.getExperience() - middleRank.getMin_quantity();
				baseWidth = 1 * width;
			}
			mTVMinLevel.setText("LV" + minRank.getRank());
			
			// A negative lower bound is shown as minus infinity instead of the number.
			if(minRank.getMin_quantity() < 0){
				mTVMinExp.setText("-∞");
			}else{
				mTVMinExp.setText("" + minRank.getMin_quantity());
			}
			mTVMiddleLevel.setText("LV" + middleRank.getRank());
			mTVMiddleExp.setText("" + middleRank.getMin_quantity());
			mTVMaxLevel.setText("LV" + maxRank.getRank());
			mTVMaxExp.setText("" + maxRank.getMin_quantity());
			
			//计算游标指针位置
			int cursorWidth = mTVLevelCursor.getWidth();
			// The cursor centre is the progress share of one segment plus the segment offset,
			// shifted left by half the cursor width; it is computed in double and then truncated.
			// Example: with width 340, leftExp 30, totalExp 100, baseWidth 340 and a 60px cursor,
			// the margin is 102 + 340 - 30 = 412.
			int marginLeft = (int)((double)width * leftExp / totalExp) + baseWidth - cursorWidth / 2;
			// The margin is clamped to 0 .. mTotalWidth - cursorWidth. With a 1020px bar and a
			// 60px cursor, the largest margin is 960.
			if(marginLeft < 0){
				marginLeft = 0;
			}
			if(marginLeft > mTotalWidth - cursorWidth){
				marginLeft = mTotalWidth - cursorWidth;
			}
			// The cast requires the cursor's parent to be a RelativeLayout. setLayoutParams is
			// called again so that the new margin is applied.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTVLevelCursor.getLayoutParams();
			layoutParams.setMargins(marginLeft, 0, 0, 0);
			mTVLevelCursor.setLayoutParams(layoutParams);
			// The cursor label has two lines: the level first, then the experience.
			mTVLevelCursor.setText("LV" + mUserEx.getRank() + "\n" + mUserEx.getExperience());
			
			//个人信息数据
			mTVLevel.setText("LV" + mUserEx.getRank());
			mTVExp.setText(String.valueOf(mUserEx.getExperience()));
			
			mIsUpdated = true;
		}
	}
	
	@Override
	protected void onResume() {
		// Unlike the coin screen, nothing is requested again on resume, so level and experience
		// stay as first drawn.
		super.onResume();
		
		User user = Preference.getUser();
		if(user != null){
			mTVNick.setText(user.getNickname());
			Application.getInstance().getImageLoader().displayImage(user.getAvatar().getThumbnail_url(), mIVHeader);
		}
	}
	
	@Override
	public Context getCls() {
		return this;
	}

}
