/*
 * Shows one toy's detail screen: it reads toy_id from the launching intent, fetches the detail
 * JSON and fills the title, price, counters, a photo banner and a body built from text, image and
 * video blocks. The fetched ToysDetail kept in mDetail is the shared state that updateUI, click
 * and collect read, and each of them checks it for null first, since the fetch may fail or not
 * have returned yet. Collecting sends a POST or DELETE and, on code 0, changes the local flag and
 * count instead of fetching again. Two background threads load the first photo as the share bitmap
 * and write a browsing-history row.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.TextImage;
import com.zaltarel.bean.ToysDetail;
import com.zaltarel.blue.cart.CartItem;
import com.zaltarel.blue.cart.CartManager;
import com.zaltarel.blue.db.DBHelper;
import com.zaltarel.blue.db.ToysHistory;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.ImgHolder;
import com.zaltarel.blue.view.convenientbanner.CBViewHolderCreator;
import com.zaltarel.blue.view.convenientbanner.ConvenientBanner;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.stkj.xtools.Bind;
import com.stkj.xtools.DensityUtil;

import java.util.List;

import org.json.JSONObject;

public class ActivityToysDetail extends ActivityShare {

    /**
     * Each view marked onClick = "click" has its id handled by a case in click(View); the views
     * without it only display data.
     */
    @Bind(id = R.id.banner)
    ConvenientBanner mBanner;
    @Bind(id = R.id.tv_title)
    TextView mTVTitle;
    @Bind(id = R.id.tv_price)
    TextView mTVPrice;
    @Bind(id = R.id.tv_collect, onClick = "click")
    TextView mTVCollect;
    @Bind(id = R.id.tv_customer, onClick = "click")
    TextView mTVCustomer;
    @Bind(id = R.id.tv_share, onClick = "click")
    TextView mTVShare;
    @Bind(id = R.id.tv_buy, onClick = "click")
    TextView mTVBuy;
    @Bind(id = R.id.tv_follow_count)
    TextView mTVFollowCount;

    @Bind(id = R.id.rl_cp, onClick = "click")
    RelativeLayout mRLCP;
    @Bind(id = R.id.tv_user_count)
    TextView mTVUserCount;

    @Bind(id = R.id.rl_how_play, onClick = "click")
    RelativeLayout mRLRelPost;
    @Bind(id = R.id.tv_post_count)
    TextView mTVPostCount;

    @Bind(id = R.id.rl_video, onClick = "click")
    RelativeLayout mRLVideo;
    @Bind(id = R.id.tv_video_count)
    TextView mTVVideoCount;

    @Bind(id = R.id.ll_text_pic_container)
    LinearLayout mLLContainer;

    /**
     * mHttp sends the detail fetch and both collect requests.
     */
    VolleyUtils mHttp = new VolleyUtils();
    /**
     * mDetail stays null until a fetch returns code 0, so updateUI, click and collect all check it
     * before use.
     */
    ToysDetail mDetail;

    /**
     * toy_id defaults to 0 when the intent has no extra; it goes into every request and into the
     * intents for the post and video screens.
     */
    private int toy_id;
    /**
     * mScreenWidth is the pixel width that every body image and video cover is stretched to.
     */
    private int mScreenWidth;

    //share
    private Bitmap mShareBitmap;
    /**
     * mShareImage holds the first photo's thumbnail URL, and mShareBitmap is set only when the
     * background load finishes, so share can receive a null bitmap.
     */
    private String mShareImage;

    //购物车
    TextView mTVCartNum;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_toys_detail;
    }

    @Override
    protected void onViewLoad(Bundle savedInstanceState) {
        // The banner indicator takes the unfocused drawable first and the focused one second.
        toy_id = getIntent().getIntExtra("toy_id", 0);

        mBanner.setPageIndicator(new int[]{R.drawable.ic_dot_normal1, R.drawable.ic_dot_focus1})
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        mScreenWidth = ScreenUtils.getScreenWidth(this);

        // The detail is requested once here; resuming the screen does not request it again.
        request();
    }

    /**
     * Sends a GET with toy_id as a URL parameter and parses the reply into
     * JsonResult<SingleBean<ToysDetail>>; only onSuccess is overridden here.
     */
    private void request() {
        mHttp.get("http://api.toyshop.example:6969/toys/detail", HttpUtil.makeUrlParams(HttpUtil.KV.make("toy_id", toy_id)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // An error result carries no extra and leaves the item null. updateUI does nothing
                // when the item is null.
                JsonResult<SingleBean<ToysDetail>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<SingleBean<ToysDetail>>>() {
                });
                // Only code 0 replaces mDetail; any other code keeps the previous value, which is
                // null on the first load.
                if (jsonBean.getCode() == 0) mDetail = jsonBean.getExtra().getItem();

                updateUI();
            }
        });
    }

    /**
     * Copies the id, title, price and logo thumbnail into a ToysHistory row and stores it through
     * DBHelper; updateUI calls it from a worker thread.
     */
    private void addHistory(){
        ToysHistory history = new ToysHistory();
        if (mDetail != null) {
            history.setToy_id(mDetail.getToy_id());
            history.setTitle(mDetail.getTitle());
            history.setPrice(mDetail.getPrice());
            history.setThumbnail_url(mDetail.getLogo().getThumbnail_url());

            DBHelper.getInstance().addToysHistory(history);
        }
    }

    /**
     * Fills every view from mDetail; the banner and share image are set only when there are
     * photos, and the body is rebuilt by addTextPics.
     */
    private void updateUI() {
        if (mDetail != null) {
            mTVTitle.setText(mDetail.getTitle());
            mTVPrice.setText(Util.formatPrice(mDetail.getPrice()));
            // Label plus count, e.g. 12 collections shows "总关注：12"; the collect callbacks rewrite
            // it in the same format.
            mTVFollowCount.setText("总关注：" + mDetail.getCollection_count());
            mTVUserCount.setText(mDetail.getCp_post_count() + "位用户体验");
            mTVPostCount.setText(mDetail.getXg_post_count() + "个帖子");
            mTVVideoCount.setText(mDetail.getVideo_post_count() + "个视频");

            // With an empty photo list the banner gets no pages and mShareImage stays null.
            if (mDetail.getPhotos().size() > 0) {
                mShareImage = mDetail.getPhotos().get(0).getThumbnail_url();
                requestShareImage(mShareImage);

                //轮播图
                mBanner.setPages(
                        new CBViewHolderCreator<ImgHolder>() {
                            @Override
                            public ImgHolder createHolder() {
                                return new ImgHolder();
                            }
                        }, mDetail.getPhotos());
            }

            //collect
            setCollectStatus(mDetail.getIs_collect_toy() == 1);

            addTextPics(mLLContainer, mDetail.getHtml_content());

            // The history row is written on a new thread so the database write does not run on the
            // UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    addHistory();
                }
            }).start();
        }
    }

    /**
     * Swaps only the top drawable and label; it sends no request and does not touch mDetail.
     */
    private void setCollectStatus(boolean is_collect) {
        if (is_collect) {
            mTVCollect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_toys_collected, 0, 0);
            mTVCollect.setText("已收藏");
        } else {
            mTVCollect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_toys_collect, 0, 0);
            mTVCollect.setText("收藏");
        }
    }

    /**
     * Routes taps by view id; the post, video and customer-service cases work even before the
     * detail has loaded, because they use toy_id or pass mDetail as it is.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_cp://查看玩家体验
                // The type extra picks which list ActivityToysPost loads: 1 for user reviews, 2
                // for related posts.
                start(new Intent(this, ActivityToysPost.class).putExtra("type", 1).putExtra("toy_id", toy_id));
                break;

            case R.id.rl_how_play://相关帖子
                start(new Intent(this, ActivityToysPost.class).putExtra("type", 2).putExtra("toy_id", toy_id));
                break;

            case R.id.rl_video://相关视频
                start(new Intent(this, ActivityToysVideo.class).putExtra("toy_id", toy_id));
                break;

            case R.id.tv_customer://客服
                // Customer service and collecting both need a login; without one the login screen
                // opens instead.
                if (Application.isLogin()) {
                    // mDetail goes along as the toys extra and is null if the detail has not
                    // loaded.
                    start(new Intent(this, ActivityLetterDetail.class).putExtra("target_id", 2).putExtra("nick", "客服").putExtra("is_show_header", true).putExtra("toys", mDetail));
                } else {
                    start(new Intent(this, ActivityLogin.class));
                }
                break;

            case R.id.tv_collect://收藏
                if (Application.isLogin()) {
                    collect();
                } else {
                    start(new Intent(this, ActivityLogin.class));
                }
                break;

            case R.id.tv_share://分享
                if (mDetail != null) {
                    // The share link ends with the toy id, e.g. toy 42 gives ".../toy/share/42".
                    share("我在郎财女貌发现了一个不错的宝贝：", mDetail.getTitle(), "http://m.toyshop.example/toy/share/" + mDetail.getToy_id(), mShareBitmap, mShareImage);
                }
                break;

            case R.id.tv_buy://加入购物车
                if (mDetail != null) {
                    // Each tap adds one unit to the cart, then the badge is refreshed to the new
                    // count.
                    CartManager.getInstance().add(new CartItem(mDetail, 1));
                    refreshCart();
                    ViewUtils.success("添加成功，我在购物车等你哦！");
                }
                break;
        }
    }

    /**
     * Picks the request from the current flag: 0 sends a POST to collect, any other value sends a
     * DELETE to uncollect. On code 0 the flag, count and label change locally; other codes show
     * the server message.
     */
    private void collect() {
        if (mDetail != null) {
            if (mDetail.getIs_collect_toy() == 0) {
                //未收藏
                mHttp.post("http://api.toyshop.example:6969/toys/collect", HttpUtil.makeJson(HttpUtil.KV.make("toy_id", toy_id)), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                        });
                        if (jsonBean.getCode() == 0) {
                            mDetail.setIs_collect_toy(1);
                            // The count is raised locally, e.g. 12 becomes 13 and the label shows
                            // "总关注：13".
                            mDetail.setCollection_count(mDetail.getCollection_count() + 1);
                            mTVFollowCount.setText("总关注：" + String.valueOf(mDetail.getCollection_count()));
                            setCollectStatus(true);
                        } else {
                            ViewUtils.error(jsonBean.getMsg());
                        }
                    }
                });
            } else {
                //已收藏
                mHttp.delete("http://api.toyshop.example:6969/toys/collect", HttpUtil.makeUrlParams(HttpUtil.KV.make("toy_id", toy_id)), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                        });
                        if (jsonBean.getCode() == 0) {
                            mDetail.setIs_collect_toy(0);
                            // The count is lowered locally, e.g. 13 becomes 12.
                            mDetail.setCollection_count(mDetail.getCollection_count() - 1);
                            mTVFollowCount.setText("总关注：" + String.valueOf(mDetail.getCollection_count()));
                            setCollectStatus(false);
                        } else {
                            ViewUtils.error(jsonBean.getMsg());
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears the container, then adds one view per block in list order: types 0 and 11 become
     * text, 1 and 12 images, 2 a video cover, and any other type is skipped. A null or empty list
     * leaves the container empty.
     */
    private void addTextPics(LinearLayout container, List<TextImage> pics) {
        container.removeAllViews();
        // 10dp of left and right padding for text blocks, converted to pixels.
        int padding = Util.dip2px(this, 10);
        if (pics != null && pics.size() > 0) {
            for (int i = 0; i < pics.size(); i++) {
                final TextImage bean = pics.get(i);
                if (bean.getType() == 0 || bean.getType() == 11) {
                    //text
                    TextView text = new TextView(this);
                    text.setLineSpacing(Util.dip2px(this, 3), 1.0f);
                    text.setPadding(padding, 0, padding, 0);
                    text.setText(bean.getText());
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Every block except the last gets a 10dp bottom margin to separate it from
                    // the next.
                    if (i < pics.size() - 1) {
                        params.setMargins(0, 0, 0, (int) DensityUtil.dp2px(10));
                    }
                    text.setLayoutParams(params);

                    // Type 11 text is shown underlined in the link colour and opens its target
                    // through Util.jump with the redirect, id and page URL.
                    if (bean.getType() == 11) {
                        text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        text.setTextColor(getResources().getColor(R.color.ad_text));
                        text.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.jump(ActivityToysDetail.this, bean.getRedirect(), bean.getId(), bean.getPageurl());
                            }
                        });
                    }

                    container.addView(text);
                } else if (bean.getType() == 1 || bean.getType() == 12) {
                    //image
                    SimpleDraweeView image = new SimpleDraweeView(this);
                    // The height keeps the image's aspect ratio at screen width, e.g. an 800x600
                    // image on a 1080-pixel screen gives 1080*600/800 = 810.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, (int) ((double) mScreenWidth * bean.getHeight() / bean.getWidth()));

                    // The margin is added only when the next block is not an image, so
                    // back-to-back images stack with no gap between them.
                    if (i < pics.size() - 1 && pics.get(i + 1).getType() != 1 && pics.get(i + 1).getType() != 12) {
                        params.setMargins(0, 0, 0, (int) DensityUtil.dp2px(10));
                    }

                    image.setLayoutParams(params);

                    //设置图片
                    GenericDraweeHierarchy hierarchy = image.getHierarchy();
                    // A centred placeholder shows until the image arrives.
                    hierarchy.setPlaceholderImage(getResources().getDrawable(R.drawable.ic_default_pic_l), ScalingUtils.ScaleType.CENTER);
                    image.setHierarchy(hierarchy);

                    image.setBackgroundColor(getResources().getColor(R.color.img_bg));

                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(bean.getUrl())).build();
                    // Animations are set to play on their own, so animated images move without a
                    // tap.
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).build();
                    image.setController(controller);

                    container.addView(image);
                } else if (bean.getType() == 2) {
                    //video
                    RelativeLayout rl = new RelativeLayout(this);

                    // The video block is a wrapper holding the cover, a translucent layer and a
                    // centred play icon, all sized to the same scaled height.
                    LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (i < pics.size() - 1) {
                        rlParams.setMargins(0, 0, 0, (int) DensityUtil.dp2px(10));
                    }

                    rl.setLayoutParams(rlParams);

                    SimpleDraweeView image = new SimpleDraweeView(this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mScreenWidth, (int) ((double) mScreenWidth * bean.getHeight() / bean.getWidth()));
                    image.setLayoutParams(params);
                    image.setImageURI(Uri.parse(bean.getUrl()));

                    //播放
                    ImageView start = new ImageView(this);
                    start.setBackgroundResource(R.drawable.ic_play);
                    RelativeLayout.LayoutParams paramsStart = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    RelativeLayout layer = new RelativeLayout(this);
                    layer.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth, (int) ((double) mScreenWidth * bean.getHeight() / bean.getWidth())));
                    layer.setBackgroundColor(getResources().getColor(R.color.black_tran));

                    paramsStart.addRule(RelativeLayout.CENTER_IN_PARENT);
                    start.setLayoutParams(paramsStart);

                    // Children draw in the order they are added, so the dark layer covers the
                    // cover image and the play icon sits on top.
                    rl.addView(image);
                    rl.addView(layer);
                    rl.addView(start);
                    rl.setClickable(true);
                    // A tap on any part of the wrapper opens the player with the block's video
                    // URL.
                    rl.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start(new Intent(ActivityToysDetail.this, ActivityPlayVideo.class).putExtra("url", bean.getVideo_url()));
                        }
                    });

                    container.addView(rl);
                }
            }
        }
    }

    /**
     * Starts the image loader from a new thread; only a completed load sets mShareBitmap, so after
     * a failure or cancel it stays as it was.
     */
    private void requestShareImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Application.getInstance().getImageLoader().loadImage(url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mShareBitmap = loadedImage;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }).start();
    }

    /**
     * Inflates the cart menu, takes the badge TextView from the item's action view, makes a tap on
     * it open the cart, and sets the badge to the current count.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);

        MenuItem menuItem = menu.findItem(R.id.action_settings);
        View layout = MenuItemCompat.getActionView(menuItem);
        mTVCartNum = (TextView) layout.findViewById(R.id.tv_cart_num);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(new Intent(ActivityToysDetail.this, ActivityCart.class));
            }
        });

        refreshCart();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mTVCartNum is assigned only in onCreateOptionsMenu, so it can still be null when
        // onResume runs.
        if (mTVCartNum != null) {
            refreshCart();
        }
    }

    /**
     * Reads the count from CartManager and shows it; at zero the badge is hidden with INVISIBLE,
     * so it keeps its space.
     */
    private void refreshCart() {
        int cartNum = CartManager.getInstance().getCount();
        mTVCartNum.setText(String.valueOf(cartNum));
        if (cartNum > 0) {
            mTVCartNum.setVisibility(View.VISIBLE);
        } else {
            mTVCartNum.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns this activity as the Context.
     */
    @Override
    public Context getCls() {
        return this;
    }
}
