/*
 * Shows the recommended-posts feed under an auto-turning banner header, with pull-to-refresh and
 * load-more paging. It also requests an ad through the UBKAd SDK. When the view loads, the banner
 * request and the page-1 list request both start; whichever finishes first completes the loading
 * layout. request() keeps `page` and `total_page` in step with the server, adds a "no more" footer
 * on the last page and removes it otherwise. A failed load-more moves `page` back so the same page
 * is requested again.
 */
package com.zaltarel.blue;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.Banner;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.PostRecommend;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.LogUtils;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.adapter.ImageViewHolder;
import com.zaltarel.blue.framework.adapter.PostRecommendAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.BaseRecyclerView;
import com.zaltarel.blue.view.LoadingFragment;
import com.zaltarel.blue.view.LoadingLayout;
import com.zaltarel.blue.view.RecyclerViewHeader;
import com.zaltarel.blue.view.convenientbanner.CBViewHolderCreator;
import com.zaltarel.blue.view.convenientbanner.ConvenientBanner;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.feelwx.ubk.sdk.api.AdRequest;
import com.feelwx.ubk.sdk.api.UBKAd;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;

public class FragmentRecommend extends BaseFragment {

  @Bind(id = R.id.rv_list)
  BaseRecyclerView mRecyclerView;
  @Bind(id = R.id.layout_loading)
  LoadingLayout mLoadingLayout;
  @Bind(id = R.id.ptr_layout)
  PtrClassicFrameLayout mFrameLayout;

  /**
   * Found inside the header view; it is filled only by requestBanner.
   */
  ConvenientBanner mBanner;

  PostRecommendAdapter mAdapter;

  VolleyUtils mHttp = new VolleyUtils();

  int page = 1;
  /**
   * Zero until the first successful response, so load-more is blocked until then.
   */
  int total_page;

  LoadingFragment mLoading;

  /**
   * Kept so the same footer instance can be removed once more pages exist.
   */
  View mNoMore;

  @Override protected int onLoadViewResource() {
    return R.layout.fragment_recommend;
  }

  @Override protected void onViewDidLoad(Bundle savedInstanceState) {
    super.onViewDidLoad(savedInstanceState);
    final int width = ScreenUtils.getScreenWidth(getActivity());
    RecyclerViewHeader header = RecyclerViewHeader.fromXml(getActivity(), R.layout.layout_banner);
    mBanner = (ConvenientBanner) header.findViewById(R.id.banner);

    // The two drawables are the unselected and selected indicator dots.
    mBanner.setPageIndicator(new int[]{R.drawable.ic_dot_normal, R.drawable.ic_dot_focus})
            .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
    mAdapter = new PostRecommendAdapter(getActivity(), width);
    mRecyclerView.setAdapter(mAdapter);
    mFrameLayout.setLastUpdateTimeRelateObject(getActivity());
    // Keeps horizontal swipes on the banner from starting a pull-to-refresh.
    mFrameLayout.disableWhenHorizontalMove(true);
    mFrameLayout.setPtrHandler(new PtrHandler() {
      @Override public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        page = 1;
        request();
      }

      // Checks mRecyclerView rather than the content view passed in, so a refresh can start only
      // when the list is scrolled to its top.
      @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecyclerView, header);
      }
    });
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(manager);
    mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true,
            manager) {
      @Override public void onLoadMore() {
        // Example: page 2 of 3 moves to 3 and loads it; at 3 of 3 nothing is requested.
        if (page < total_page) {
          page++;
          FragmentRecommend.this.request();
        }
      }
    });
    // Both requests run in parallel, and neither waits for the other.
    requestBanner();
    request();
    header.attachTo(mRecyclerView);

    AdRequest adReq = new AdRequest(getActivity(), 1, "blue_click_h5");
    // translucent status bar from KitKat on
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Shifts the ad below the status bar.
      adReq.setMarginTop(Util.getStatusBarHeight(getActivity()));
    }
    adReq.setBannerType(1);
    UBKAd.requestAd(adReq);
  }

  /**
   * Loads the banner list with no parameters. Only when the code is 0 and the helper reports a
   * non-empty list does it set the pages, each made by a new ImageViewHolder, and start turning
   * them every 4000 ms. Otherwise the banner stays empty.
   */
  private void requestBanner() {
    mHttp.get("http://api.blue.example:6969/ad/1", null,
            new RequestCallback() {
              @Override public void onSuccess(JSONObject result) {
                // Completing the loading layout here, as well as in request(), lets whichever
                // response comes first hide it.
                mLoadingLayout.loadComplete();
                JsonResult<ListBean<Banner>> jsonBean =
                        JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Banner>>>() {
                        });
                if (jsonBean.getCode() == 0 && DataUtils.listIsNotEmpty(jsonBean)) {
                  mBanner.setPages(new CBViewHolderCreator<ImageViewHolder>() {
                    @Override public ImageViewHolder createHolder() {
                      return new ImageViewHolder();
                    }
                  }, jsonBean.getExtra().getItems()).startTurning(4000);
                }
              }

              @Override public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
                 mLoadingLayout.loadComplete();
              }
            });
  }

  private void request() {
    // Sends only the page number; the endpoint does not take a circle filter.
    mHttp.get("http://api.blue.example:6969/v2/recommended", HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)),
            new RequestCallback() {
              @Override public void onSuccess(JSONObject result) {
                mFrameLayout.refreshComplete();
                mLoadingLayout.loadComplete();
                JsonResult<ListBean<PostRecommend>> jsonBean =
                        JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<PostRecommend>>>() {
                        });
                if (jsonBean.getCode() == 0) {
                  if (jsonBean.getExtra().getCurrent_page() == 1) {
                    mAdapter.clear();
                  }
                  page = jsonBean.getExtra().getCurrent_page();
                  total_page = jsonBean.getExtra().getTotal_page();

                  // Example: current 3 of 3 adds the footer; a later refresh that returns 1 of 3
                  // removes it.
                  if (page == total_page) {
                    // The footer count check means repeated last-page responses add only one
                    // footer.
                    if (mRecyclerView.getFooterViewsCount() == 0) {
                      LogUtils.i("add footerview----");
                      mNoMore = View.inflate(getActivity(), R.layout.layout_no_more, null);
                      mNoMore.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                      mRecyclerView.addFooterView(mNoMore);
                    }
                  } else {
                    if (mRecyclerView.getFooterViewsCount() > 0) {
                     mRecyclerView.removeFooterView(mNoMore);
                    }
                  }
                  // Items are appended after the footer is adjusted, and only once page 1 has
                  // cleared old data.
                  mAdapter.addAll(jsonBean.getExtra().getItems());
                }
              }

              @Override public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
                mFrameLayout.refreshComplete();
                mLoadingLayout.loadComplete();
                // a failed load-more asks for the same page next time
                if (page > 1) {
                  // Example: onLoadMore raised page from 2 to 3 and the load failed, so page
                  // returns to 2 and the next scroll asks for 3 again; page never drops below 1.
                  page--;
                }
              }
            });
  }

  public static Fragment newInstance() {
    // Takes no arguments, unlike FragmentPost, which reads a circle and a type.
    return new FragmentRecommend();
  }
  @Override public String getClassName() {
    return getClass().getSimpleName();
  }
}
