/*
 * Shows the posts of one circle as a paged list, under a header card that holds the circle's icon,
 * name and slogan and a join/leave button. The "circle" and "type" arguments are read once, and
 * the type chooses which list endpoint `link` points to. request() fetches the page held in
 * `page`. Pull-to-refresh resets that page to 1, and reaching the end of the list steps it forward
 * while it is below `page_total`. The join button follows or unfollows the circle, flips the
 * follow flag on `mCircle`, and updates the button through the hosting activity, which must be an
 * ActivityPost.
 */
package com.zaltarel.blue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.Circle;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.Post;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.PostAdapter;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.BaseRecyclerView;
import com.zaltarel.blue.view.LoadingFragment;
import com.zaltarel.blue.view.LoadingLayout;
import com.zaltarel.blue.view.RecyclerItemDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;
import com.stkj.xtools.DensityUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

public class FragmentPost extends BaseFragment {

  @Bind(id = R.id.rv_list)
  BaseRecyclerView mRecyclerView;
  @Bind(id = R.id.layout_loading)
  LoadingLayout mLoadingLayout;
  @Bind(id = R.id.ptr_layout)
  PtrClassicFrameLayout mFrameLayout;

  PostAdapter mAdapter;

  VolleyUtils mHttp = new VolleyUtils();

  /**
   * Page last requested; each successful response overwrites it with the server's current_page.
   */
  int page = 1;
  /**
   * Stays 0 until the first successful response, so onLoadMore does nothing before then (1 < 0 is
   * false).
   */
  int page_total;

  Circle mCircle;

  ImageView mIVIcon;
  TextView mTVTitle;
  TextView mTVDes;
  TextView mTVJoin;

  /**
   * Assigned only when mType matches one of the three ActivityPost constants; any other type
   * leaves it null.
   */
  String link;

  //0 全部 1 新 2 精华
  int mType;

  /**
   * Created on the first join/leave click and reused for later clicks.
   */
  LoadingFragment mLoading;

  public static FragmentPost newInstance() {
    return new FragmentPost();
  }

  @Override protected int onLoadViewResource() {
    return R.layout.fragment_post;
  }

  @Override protected void onViewDidLoad(Bundle savedInstanceState) {
    super.onViewDidLoad(savedInstanceState);
    // The arguments must carry a "circle" entry, because mCircle is dereferenced without a check
    // when the header is built.
    mCircle = (Circle) getArguments().getSerializable("circle");
    mType = getArguments().getInt("type");
    switch (mType) {
      case ActivityPost.POSTALL:
        link = "http://api.blue.example:6969/posts";
        break;
      case ActivityPost.POSTFRESH:
        link = "http://api.blue.example:6969/post/fresh";
        break;
      case ActivityPost.POSTESSENCE:
        link = "http://api.blue.example:6969/post/essential";
        break;
    }
    mFrameLayout.setLastUpdateTimeRelateObject(this);
    mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
      @Override public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Resetting to 1 makes the response report current_page 1, so the success callback clears
        // the adapter before adding items instead of appending to stale ones.
        page = 1;
        request();
      }
    });
    mAdapter = new PostAdapter(getActivity());
    mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
      @Override public void onItemClick(View view, int position) {
        // position 0 is the circle header
        Post bean = mAdapter.getItem(position - 1);
        if (bean != null) {
          // Opens the detail screen, passing the post id as the "id" extra.
          Intent it = new Intent(getActivity(), ActivityPostDetail.class);
          it.putExtra("id", bean.getPost_id());
          ViewUtils.startActivity(getActivity(), it);
        }
      }
    });
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.addItemDecoration(new RecyclerItemDecoration((int) DensityUtil.dp2px(10)));
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(manager);
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.addOnScrollListener(
            new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
              @Override public void onLoadMore() {
                // Example: with page 2 and page_total 3, this requests page 3; at page 3 the guard
                // stops further loads.
                if (page < page_total) {
                  page++;
                  request();
                }
              }
            });
    // Inflated without a parent and filled from mCircle, then added to the list just before the
    // first request.
    View header = View.inflate(getActivity(), R.layout.layout_circle_top, null);
    mIVIcon = (ImageView) header.findViewById(R.id.iv_circle_icon);
    mTVTitle = (TextView) header.findViewById(R.id.tv_circle_name);
    mTVDes = (TextView) header.findViewById(R.id.tv_circle_des);
    mTVJoin = (TextView) header.findViewById(R.id.tv_join);
    // A follow flag of 1 means the user has joined, so the button starts in its "leave" state.
    setJoin(mCircle.getIs_follow_circle() == 1);
    Application.getInstance().getImageLoader().displayImage(mCircle.getLogo().getOrigin_url(), mIVIcon);
    mTVTitle.setText(mCircle.getName());
    mTVDes.setText(mCircle.getSlogan());
    mTVJoin.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mCircle != null) {
          // Users who are not logged in go to the login screen, and no request is made.
          if (!Application.isLogin()) {
            Intent it = new Intent(getActivity(), ActivityLogin.class);
            ViewUtils.startActivity(getActivity(), it);
            return;
          }
          if (mLoading == null) {
            mLoading = LoadingFragment.newInstance();
          }
          mLoading.show(getFragmentManager(), "");
          // Flag 0 follows the circle with a POST that sends circle_id in a JSON body; otherwise
          // it unfollows with a DELETE that sends circle_id as URL parameters.
          if (mCircle.getIs_follow_circle() == 0) {
            mHttp.post("http://api.blue.example:6969/user/follow/circle",
                    HttpUtil.makeJson(HttpUtil.KV.make("circle_id", mCircle.getCircle_id())),
                    new RequestCallback() {
                      @Override public void onSuccess(JSONObject result) {
                        BaseResult jsonBean = JSON.parseObject(result.toString(),
                                new TypeReference<BaseResult>() {
                                });
                        // The dialog is dismissed before the result code is checked, so it closes
                        // on both success and a server-side error.
                        if (mLoading != null) {
                          mLoading.dismiss();
                        }
                        if (jsonBean.getCode() == 0) {
                          // Updating the local flag makes the next click take the unfollow branch;
                          // the label is changed through the host activity's setJoin, so the host
                          // must be ActivityPost or the cast fails.
                          mCircle.setIs_follow_circle(1);
                          ((ActivityPost) getActivity()).setJoin(true);
                        } else {
                          ViewUtils.error(jsonBean.getMsg());
                        }
                      }

                      // The flag is left unchanged on failure, so a retry takes the same follow
                      // branch.
                      @Override public void onError(int statusCode, Throwable throwable) {
                        super.onError(statusCode, throwable);
                        if (mLoading != null) {
                          mLoading.dismiss();
                        }
                      }
                    });
          } else {
            mHttp.delete("http://api.blue.example:6969/user/follow/circle",
                    HttpUtil.makeUrlParams(HttpUtil.KV.make("circle_id", mCircle.getCircle_id())),
                    new RequestCallback() {
                      @Override public void onSuccess(JSONObject result) {
                        BaseResult jsonBean = JSON.parseObject(result.toString(),
                                new TypeReference<BaseResult>() {
                                });
                        if (mLoading != null) {
                          mLoading.dismiss();
                        }
                        if (jsonBean.getCode() == 0) {
                          // Resetting the flag to 0 makes the next click take the follow branch
                          // again.
                          mCircle.setIs_follow_circle(0);
                          ((ActivityPost) getActivity()).setJoin(false);
                        } else {
                          ViewUtils.error(jsonBean.getMsg());
                        }
                      }

                      @Override public void onError(int statusCode, Throwable throwable) {
                        super.onError(statusCode, throwable);
                        if (mLoading != null) {
                          mLoading.dismiss();
                        }
                      }
                    });
          }
        }
      }
    });
    mRecyclerView.addHeaderView(header);
    // The first load runs with page 1, which clears the adapter on success.
    request();
  }

  /**
   * Sends circle_id and page to the endpoint chosen by type. On code 0 it clears the adapter when
   * the server reports page 1, copies current_page and total_page into the fields, then appends
   * the items. Example: page 1 returns current 1 of 4, so the adapter is cleared and filled; the
   * next load-more asks for page 2 and appends. Both outcomes stop the pull-refresh indicator and
   * the loading layout.
   */
  private void request() {
    mHttp.get(link, HttpUtil.makeUrlParams(HttpUtil.KV.make("circle_id", mCircle.getCircle_id()),
                    HttpUtil.KV.make("page", page)),
            new RequestCallback() {
              @Override public void onSuccess(JSONObject result) {
                mFrameLayout.refreshComplete();
                mLoadingLayout.loadComplete();
                JsonResult<ListBean<Post>> jsonBean =
                        JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Post>>>() {
                        });
                if (jsonBean.getCode() == 0) {
                  if (jsonBean.getExtra().getCurrent_page() == 1) {
                    mAdapter.clear();
                  }
                  // Taking the server's page keeps the counter in step with what was actually
                  // returned.
                  page = jsonBean.getExtra().getCurrent_page();
                  page_total = jsonBean.getExtra().getTotal_page();
                  mAdapter.addAll(jsonBean.getExtra().getItems());
                }
              }

              @Override public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
                mFrameLayout.refreshComplete();
                mLoadingLayout.loadComplete();
              }
            });
  }

  /**
   * mTVJoin exists only after onViewDidLoad has built the header; before that, this call does
   * nothing. Joined shows "退出" in the primary colour on the joined background, otherwise "加入" in
   * white.
   */
  public void setJoin(boolean join) {
    if (mTVJoin != null) {
      if (join) {
        mTVJoin.setText("退出");
        mTVJoin.setTextColor(getResources().getColor(R.color.colorPrimary));
        mTVJoin.setBackgroundResource(R.drawable.shape_joined_bg);
      } else {
        mTVJoin.setText("加入");
        mTVJoin.setTextColor(getResources().getColor(R.color.white));
        mTVJoin.setBackgroundResource(R.drawable.shape_un_join_bg);
      }
    }
  }

  @Override public String getClassName() {
    // Returns the simple class name, here "FragmentRecommend" or "FragmentPost" for this class.
    return getClass().getSimpleName();
  }
}
