package com.zaltarel.blue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.User;
import com.zaltarel.bean.UserExBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.view.CircleImageView;
import com.zaltarel.blue.view.pulltozoomview.PullToZoomScrollViewEx;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

public class FragmentTab3 extends BaseFragment implements View.OnClickListener {
    @Bind(id = R.id.scroll_view)
    PullToZoomScrollViewEx mScrollView;

    VolleyUtils mHttp = new VolleyUtils();
    private TextView mTVUbk;
    private TextView mTVSetting;
    private CircleImageView mIVHeader;
    private TextView mTVNick;
    private CircleImageView mIVGender;
    private TextView mTVSign;
    private TextView mTVFollowCount;
    private TextView mTVFansCount;
    RelativeLayout mRLFollow;
    RelativeLayout mRLFans;
    TextView mTVLevel;
    TextView mTVCoin;
    TextView mTVCoinShop;
    private TextView mTVLogin;
    private LinearLayout mLLLogin;
    private LinearLayout mLLUnLogin;
    private RelativeLayout mRLEditInfo;
    private TextView mTVMyOrder;
    private TextView mTVMyCircle;
    private TextView mTVMyJoin;
    private TextView mTVMyFav;
    public static boolean mIsRefresh = false;

    private void initViews() {
        //加载下拉时的视图
        View headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_my_header, null, false);
        //加载放大时的视图
        View zoomView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_my_zoom, null, false);
        //加载内容视图
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_my_content, null, false);

        //设置头视图
        mScrollView.setHeaderView(headView);
        //设置放大视图
        mScrollView.setZoomView(zoomView);
        //设置中间容器
        mScrollView.setScrollContentView(contentView);
        //关闭视差效果
        mScrollView.setParallax(false);
        mTVUbk = (TextView) mScrollView.getRootView().findViewById(R.id.tv_ubk);
        mTVSetting = (TextView) mScrollView.getRootView().findViewById(
                R.id.tv_setting);
        mTVMyCircle = (TextView) mScrollView.getRootView().findViewById(R.id.tv_my_circle);
        mTVMyOrder = (TextView) mScrollView.getRootView().findViewById(R.id.tv_my_order);
        mTVMyJoin = (TextView) mScrollView.getRootView().findViewById(R.id.tv_my_join);
        mTVMyFav = (TextView) mScrollView.getRootView().findViewById(R.id.tv_my_fav);
        mRLEditInfo = (RelativeLayout) mScrollView.getRootView().findViewById(R.id.rl_edit_info);
        mLLLogin = (LinearLayout) mScrollView.getRootView().findViewById(R.id.ll_login);
        mLLUnLogin = (LinearLayout) mScrollView.getRootView().findViewById(R.id.ll_un_login);
        mTVLogin = (TextView) mScrollView.getRootView().findViewById(R.id.tv_login);
        //head
        mIVHeader = (CircleImageView) mScrollView.getRootView().findViewById(R.id.iv_my_head);
        mTVNick = (TextView) mScrollView.getRootView().findViewById(R.id.tv_my_nick);
        mIVGender = (CircleImageView) mScrollView.getRootView().findViewById(R.id.iv_my_sex);
        mTVSign = (TextView) mScrollView.getRootView().findViewById(R.id.tv_sign);
        mTVFollowCount = (TextView) mScrollView.getRootView().findViewById(R.id.tv_follow_count);
        mTVFansCount = (TextView) mScrollView.getRootView().findViewById(R.id.tv_fans_count);
        mRLFollow = (RelativeLayout) mScrollView.getRootView().findViewById(R.id.rl_follow);
        mRLFans = (RelativeLayout) mScrollView.getRootView().findViewById(R.id.rl_fans);
        //content
        mTVLevel = (TextView) mScrollView.getRootView().findViewById(R.id.tv_my_level);
        mTVCoin = (TextView) mScrollView.getRootView().findViewById(R.id.tv_coin);
        mTVCoinShop = (TextView) mScrollView.getRootView().findViewById(R.id.tv_coin_shop);
        //绑定事件
        mTVUbk.setOnClickListener(this);
        mTVSetting.setOnClickListener(this);
        mTVMyOrder.setOnClickListener(this);
        mTVMyCircle.setOnClickListener(this);
        mTVMyJoin.setOnClickListener(this);
        mTVMyFav.setOnClickListener(this);
        mRLEditInfo.setOnClickListener(this);
        mTVLogin.setOnClickListener(this);
        mRLFollow.setOnClickListener(this);
        mRLFans.setOnClickListener(this);
        mTVLevel.setOnClickListener(this);
        mTVCoin.setOnClickListener(this);
        mTVCoinShop.setOnClickListener(this);
    }

    User mUser;

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_tab3;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        initViews();
        if (Application.isLogin()) {
            request();
        } else {
            updateUI();
        }
    }

    private void updateUI() {
        if (mUser != null) {
            if (mUser.getAvatar() != null && !TextUtils.isEmpty(mUser.getAvatar().getThumbnail_url())) {
                Application.getInstance().getImageLoader().displayImage(mUser.getAvatar().getThumbnail_url(), mIVHeader);
            }
            mTVNick.setText(mUser.getNickname());
            if (!TextUtils.isEmpty(mUser.getSignature())) {
                mTVSign.setText(mUser.getSignature());
            } else {
                mTVSign.setText(R.string.no_signature);
            }
            if (mUser.getGender() == 1) {
                mIVGender.setImageResource(R.drawable.ic_sex_man);
            } else if (mUser.getGender() == 0) {
                mIVGender.setImageResource(R.drawable.ic_sex_women);
            } else if (mUser.getGender() == 2) {
                mIVGender.setImageResource(R.drawable.ic_sex_unknown);
            }
            mTVFollowCount.setText(String.valueOf(mUser.getFollowing_count()));
            mTVFansCount.setText(String.valueOf(mUser.getFollower_count()));
            mLLUnLogin.setVisibility(View.GONE);
            mLLLogin.setVisibility(View.VISIBLE);
        } else {
            mLLLogin.setVisibility(View.GONE);
            mLLUnLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Application.isLogin()) {
            requestLevelCoin();
        }
        if (mIsRefresh) {
            if (Application.isLogin()) {
                request();
            } else {
                mLLLogin.setVisibility(View.GONE);
                mLLUnLogin.setVisibility(View.VISIBLE);
            }
            mIsRefresh = false;
        }
    }

    @Override
    public String getClassName() {
        return this.getClass().getSimpleName();
    }


    @Override
    public void onClick(View view) {

        if (!Application.isLogin() && (view.getId() == R.id.tv_my_order || view.getId() == R.id.tv_my_circle || view.getId() == R.id.tv_my_join
                || view.getId() == R.id.tv_my_fav || view.getId() == R.id.rl_edit_info || view.getId() == R.id.tv_login
                || view.getId() == R.id.tv_coin_shop || view.getId() == R.id.rl_follow || view.getId() == R.id.rl_fans)) {
            ViewUtils.startActivity(FragmentTab3.this.getActivity(), new Intent(getActivity(), ActivityLogin.class));
        } else {
            switch (view.getId()) {
                case R.id.tv_coin:
                    ViewUtils.startActivity(this.getActivity(), new Intent(getActivity(), ActivityMyCoin.class));
                    break;
                case R.id.rl_follow:
                    if (mUser.getFollowing_count() > 0) {
                        ViewUtils.startActivity(this.getActivity(), new Intent(getActivity(), ActivityUserList.class).putExtra("type", ActivityUserList.TYPE_FOLLOW).putExtra("user_id", Preference.getUser().getUser_id()));
                    }
                    break;
                case R.id.rl_fans:
                    if (mUser.getFollower_count() > 0) {
                        ViewUtils.startActivity(this.getActivity(), new Intent(getActivity(), ActivityUserList.class).putExtra("type", ActivityUserList.TYPE_FANS).putExtra("user_id", Preference.getUser().getUser_id()));
                    }
                    break;
                case R.id.tv_my_order:
                    ViewUtils.startActivity(this.getActivity(), new Intent(getActivity(), ActivityMyOrder.class));
                    break;
                case R.id.tv_my_circle:
                    ViewUtils.startActivity(this.getActivity(), new Intent(getActivity(), ActivityMyPost.class).putExtra("type", 1));
                    break;
                case R.id.tv_my_join:
                    ViewUtils.startActivity(this.getActivity(), new Intent(getActivity(), ActivityMyPost.class).putExtra("type", 2));
                    break;
                case R.id.tv_my_fav:
                    ViewUtils.startActivity(this.getActivity(), new Intent(getActivity(), ActivityMyPost.class).putExtra("type", 3));
                    break;
                case R.id.tv_coin_shop:
                    ViewUtils.startActivity(this.getActivity(), new Intent(getActivity(), ActivityCoinShop.class));
                    break;
                case R.id.tv_setting:
                    ViewUtils.startActivity(this.getActivity(), new Intent(getActivity(), ActivitySetting.class));
                    break;
                case R.id.tv_my_level:
                    ViewUtils.startActivity(this.getActivity(), new Intent(getActivity(), ActivityMyLevel.class));
                    break;
                case R.id.rl_edit_info:
                    ViewUtils.startActivity(this.getActivity(), new Intent(getActivity(), ActivityUpdatePersonInfo.class));
                    break;
            }
        }
    }

    private void request() {
        mHttp.get("http://api.app.example:6969/user", HttpUtil.makeUrlParams(HttpUtil.KV.make("user_id", Preference.getUser().getUser_id())), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<SingleBean<User>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<SingleBean<User>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    mUser = jsonBean.getExtra().getItem();
                    updateUI();
                } else {
                    ViewUtils.error(jsonBean.getMsg());
                }
            }
        });
    }

    private void requestLevelCoin() {
        mHttp.get("http://api.app.example:6969/user/get/wealth", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<SingleBean<UserExBean>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<SingleBean<UserExBean>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    UserExBean userEx = jsonBean.getExtra().getItem();
                    if (userEx != null) {
                        mTVLevel.setText("LV" + userEx.getRank());
                        mTVCoin.setText(String.valueOf(userEx.getCoin()));
                        Preference.setParam("level", userEx.getRank());
                        Preference.setParam("coin_count", userEx.getCoin());
                    }
                }
            }
        });
    }

}
