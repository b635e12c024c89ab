/*
 * Shows one exchangeable item, fetched by the id passed in the intent, and lets the user trade
 * coins for it. It checks the stored level and coin balance and the item's stock, shows the
 * delivery address, and posts an exchange order after the user confirms. onViewDidLoad starts the
 * detail and address requests separately: the detail callback fills the page through updateUI, and
 * the address callback fills the address block through updateAddress. updateUI and click share the
 * is_validate flag and the loaded item and address. An exchange goes from click to a confirm
 * dialog, then a POST, then a success alert that opens the order screen.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.ExchangeResult;
import com.zaltarel.bean.GoodsDetail;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.TextImage;
import com.zaltarel.bean.UserAddress;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Preference;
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
import com.jarrah.photo.PopupUtil;
import com.stkj.xtools.Bind;
import com.stkj.xtools.DensityUtil;

import java.util.List;

import org.json.JSONObject;

public class ActivityProductDetail extends BaseActivity {
    @Bind(id = R.id.ll_pics_container, onClick = "click") RelativeLayout mRLPicContainer;
    @Bind(id = R.id.banner) ConvenientBanner mBanner;
    @Bind(id = R.id.tv_title) TextView mTVTitle;
    @Bind(id = R.id.tv_old_price) TextView mTVOldPrice;
    @Bind(id = R.id.tv_coin_price) TextView mTVCoinPrice;
    @Bind(id = R.id.tv_level_limit) TextView mTVLevelLimit;
    @Bind(id = R.id.tv_coin_center) TextView mTVCoinCenter;
    @Bind(id = R.id.tv_stock) TextView mTVStock;
    @Bind(id = R.id.ll_text_pic_container) LinearLayout mLLTextPicContainer;
    @Bind(id = R.id.tv_coin_btm) TextView mTVCoinBtm;
    @Bind(id = R.id.tv_exchange, onClick = "click") TextView mTVExchange;

    @Bind(id = R.id.ll_address) LinearLayout mLLAddress;
    @Bind(id = R.id.ll_address_container, onClick = "click") LinearLayout mLLAddressContainer;
    @Bind(id = R.id.tv_name_phone) TextView mTVNamePhone;
    @Bind(id = R.id.tv_address_detail) TextView mTVAddressDetail;
    @Bind(id = R.id.tv_no_address) TextView mTVNoAddress;

    /**
     * One request helper serves the detail GET, the address GET and the exchange POST.
     */
    private VolleyUtils mHttp = new VolleyUtils();

    /**
     * Item id from the launching intent. It is 0 when the extra is missing, and it is sent as
     * toy_exchange_id by both the detail request and the exchange POST.
     */
    private int id;
    /**
     * Width in pixels used for every image and video view that addTextPics builds; heights are
     * scaled from it.
     */
    private int mScreenWidth;
    /**
     * Stays null until a detail response with code 0 arrives; updateUI and the exchange dialog
     * read it.
     */
    private GoodsDetail mDetail;
    /**
     * Kept as a field so the dialog's own confirm button can dismiss it before posting.
     */
    private Dialog mDialog;
    /**
     * Null while logged out, before the address response arrives, or when the server returns no
     * item; the exchange branch of click checks it before building the dialog.
     */
    private UserAddress mAddress;
    /**
     * Starts true, and updateUI sets it false whenever the level, coin or stock check fails;
     * nothing in this class sets it back to true.
     */
    private boolean is_validate = true;
    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        // Read before any request so addTextPics has a width by the time the detail callback runs.
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        id = getIntent().getIntExtra("id", 0);
        // 设置小圆点
        mBanner.setPageIndicator(new int[] { R.drawable.ic_dot_normal1, R.drawable.ic_dot_focus1 })
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        // The two requests are independent and their callbacks may come back in either order; each
        // touches its own set of views.
        request();
        setAddress();
    }


    /**
     * Only a response with code 0 stores the item and redraws; the callback here handles success
     * only, so any other reply leaves the layout's defaults showing.
     */
    private void request() {
        mHttp.get("http://api.shop.example:6969/exchange/detail", HttpUtil.makeUrlParams(
                HttpUtil.KV.make("toy_exchange_id", id)
        ), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<SingleBean<GoodsDetail>> jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<JsonResult<SingleBean<GoodsDetail>>>(){});
                if (jsonBean.getCode() == 0) {
                    mDetail = jsonBean.getExtra().getItem();
                    updateUI();
                }
            }
        });
    }

    /**
     * With code 0 the item is stored even when it is null, so updateAddress then shows the "no
     * address" text.
     */
    private void requestAddress() {
        mHttp.get("http://api.shop.example:6969/user/address", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<SingleBean<UserAddress>> jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<JsonResult<SingleBean<UserAddress>>>(){});
                if (jsonBean.getCode() == 0) {
                    mAddress = jsonBean.getExtra().getItem();
                    updateAddress();
                }
            }
        });
    }

    /**
     * Name and phone are joined with two spaces, the same format the exchange dialog uses.
     */
    private void updateAddress() {
        // 如果有地址
        if (mAddress != null) {
            mTVNamePhone.setText(mAddress.getName() + "  " + mAddress.getPhone());
            mTVAddressDetail.setText(mAddress.getAddress());
            setAddressStatus(true);
        }else {
            setAddressStatus(false);
        }
    }

    /**
     * Keeps exactly one of the two address views visible: the filled block when flag is true, the
     * "no address" text otherwise.
     */
    private void setAddressStatus(boolean flag) {
        if (flag) {
            mTVNoAddress.setVisibility(View.GONE);
            mLLAddress.setVisibility(View.VISIBLE);
        }else {
            mLLAddress.setVisibility(View.GONE);
            mTVNoAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logged-out users get the same views as setAddressStatus(false) with no request, so mAddress
     * stays null and an exchange tap leads to the address prompt.
     */
    private void setAddress() {
        // 如果是已经登录了的话，进行请求地址
        if (Application.isLogin()) {
            requestAddress();
        }else {  // 如果没有登录的话
            mLLAddress.setVisibility(View.GONE);
            mTVNoAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the texts, then runs three checks that each turn a label green with a success icon or
     * yellow with an error icon. Example: stored level 3 and rank limit 5 give 3 >= 5 false, so
     * the level label goes yellow and is_validate becomes false.
     */
    private void updateUI() {
        if (mDetail != null) {
            mTVTitle.setText(mDetail.getTitle());
            // The regular price is formatted by Util.formatPrice, prefixed with the yuan sign and
            // struck through; the coin price is shown beside it.
            mTVOldPrice.setText("￥"+Util.formatPrice(mDetail.getPrice()));
            mTVOldPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
            mTVCoinPrice.setText(String.valueOf(mDetail.getExchange_price()));
            mTVLevelLimit.setText("等级>="+mDetail.getRank_limit()+"级");
            mTVCoinCenter.setText("狼币："+mDetail.getExchange_price());
            mTVStock.setText("库存："+mDetail.getStock());
            mTVCoinBtm.setText(String.valueOf(mDetail.getExchange_price()));
            mTVCoinBtm.setText(String.valueOf(mDetail.getExchange_price()));

            // Both values come from Preference with defaults of 0 coins and level 1. A successful
            // exchange writes the new coin_count back.
            int coin_count = (int) Preference.getParam("coin_count", 0);
            int level = (int) Preference.getParam("level", 1);

            // 判断等级
            if (level >= mDetail.getRank_limit()) {
                // 满足条件则改变
                mTVLevelLimit.setTextColor(Color.parseColor("#1ab491"));
                mTVLevelLimit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_exchange_success, 0, 0, 0);
            }else {
                mTVLevelLimit.setTextColor(Color.parseColor("#ffcc00"));
                mTVLevelLimit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_exchange_error, 0, 0, 0);
                is_validate = false;
            }

            // 判断狼币数量
            if (coin_count >= mDetail.getExchange_price()) {
                mTVCoinCenter.setTextColor(Color.parseColor("#1ab491"));
                mTVCoinCenter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_exchange_success, 0, 0, 0);
            }else {
                mTVCoinCenter.setTextColor(Color.parseColor("#ffcc00"));
                mTVCoinCenter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_exchange_error, 0, 0, 0);
                is_validate = false;
            }

            // 判断库存数量
            if (mDetail.getStock() > 0) {
                mTVStock.setTextColor(Color.parseColor("#1ab491"));
                mTVStock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_exchange_success, 0, 0, 0);
            }else {
                mTVStock.setTextColor(Color.parseColor("#ffcc00"));
                mTVStock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_exchange_error, 0, 0, 0);
                is_validate = false;
            }

            // Only the look of the button changes here; click checks the same flag, so a grey
            // button also ignores taps.
            if (is_validate) {
                mTVExchange.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mTVExchange.setTextColor(getResources().getColor(R.color.white));
            }else {
                mTVExchange.setBackgroundColor(getResources().getColor(R.color.button_disabled_bg));
                mTVExchange.setTextColor(getResources().getColor(R.color.button_disabled_text));
            }

            // 判断图片是否为空
            if (mDetail.getPhotos() != null && mDetail.getPhotos().size() > 0) {
                mBanner.setPages(
                        new CBViewHolderCreator<ImgHolder>() {
                            @Override
                            public ImgHolder createHolder() {
                                return new ImgHolder();
                            }
                        }, mDetail.getPhotos());

            }

            // 添加文字图片
            addTextPics(mLLTextPicContainer, mDetail.getHtml_content());
        }
    }

    /**
     * The address row opens the address form with the current address, which may be null, under
     * request code 1234, the code onActivityResult waits for. The exchange button acts only when
     * is_validate is true.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.ll_address_container:
                startForResult(new Intent(this, ActivityAddAddress.class).putExtra("address", mAddress), 1234);
                break;
            case R.id.tv_exchange:
                if (is_validate) {
                    // 没有添加配送地址
                    if (mAddress == null) {
                        // With no address, an error is shown and the handler opens the address
                        // form after 1000 ms, giving the message time to be read.
                        ViewUtils.error("还没添加配送地址哦！");
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                        return;
                    }
                    // The confirm dialog is inflated fresh on each tap and filled from mAddress
                    // and the item's coin price.
                    View v = View.inflate(this, R.layout.dialog_exchange, null);
                    TextView name_phone = (TextView) v.findViewById(R.id.tv_name_phone);
                    TextView address = (TextView) v.findViewById(R.id.tv_address);
                    TextView coin_count = (TextView) v.findViewById(R.id.tv_coin_count);
                    TextView exchange = (TextView) v.findViewById(R.id.tv_exchange);

                    name_phone.setText(mAddress.getName() + "  " + mAddress.getPhone());
                    address.setText(mAddress.getAddress());
                    coin_count.setText(String.valueOf(mDetail.getExchange_price()));

                    // 立即兑换
                    exchange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the POST, so its result is shown as a
                            // separate alert.
                            mDialog.dismiss();
                            // Posts the item id with a fixed pay_type as a JSON body.
                            mHttp.post("http://api.shop.example:6969/exchange", HttpUtil.makeJson(
                                    HttpUtil.KV.make("toy_exchange_id", id),
                                    HttpUtil.KV.make("pay_type", 100)
                            ), new RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    JsonResult<SingleBean<ExchangeResult>> jsonBean = JSON.parseObject(result.toString(),
                                            new TypeReference<JsonResult<SingleBean<ExchangeResult>>>(){});
                                    if (jsonBean.getCode() == 0) {
                                        ExchangeResult exchangeResult = jsonBean.getExtra().getItem();
                                        // Stores the balance the server returns, so later level
                                        // and coin checks read the new count.
                                        Preference.setParam("coin_count", exchangeResult.getCoin());

                                        // Final so the alert's callback can send the order id on
                                        // to the order screen.
                                        final long order_id = exchangeResult.getOrder_id();
                                        ViewUtils.makeAlert(ActivityProductDetail.this,
                                                "兑换成功",
                                                "您申请的狼币兑换商品订单已经成功提交！我们会尽快为您发货，请注意查收商品包裹。",
                                                "好的", new ViewUtils.OKButtonCallback() {
                                                    @Override
                                                    public void onPositive(Dialog d) {
                                                        // Opens the order detail and finishes this screen,
                                                        // so going back does not return to the item just
                                                        // exchanged.
                                                        start(new Intent(ActivityProductDetail.this, ActivityOrderDetail.class).putExtra("order_id", order_id));
                                                        finish();
                                                    }
                                                }).show();
                                    }else {
                                        // A nonzero code shows the server's message, and the
                                        // stored coins stay as they were.
                                        ViewUtils.error(jsonBean.getMsg());
                                    }
                                }
                            });
                        }
                    });

                    // mDialog is assigned before show(), so it is set by the time the confirm
                    // listener can run.
                    mDialog = PopupUtil.makePopup(this, v);
                    mDialog.show();
                }
                break;
        }
    }

    /**
     * Any message opens the address form with the current address under code 1234; click sends
     * only message 0.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startForResult(new Intent(ActivityProductDetail.this, ActivityAddAddress.class).putExtra("address", mAddress), 1234);
        }
    };

    @Override
    protected void onDestroy() {
        // A screen left within the second opens no address form.
        mHandler.removeMessages(0);
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to code 1234 is read; the form is expected to return the saved
        // address under the "address" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            mAddress = (UserAddress) data.getSerializableExtra("address");
            updateAddress();
        }
    }

    /**
     * 添加图片文字
     * */
    private void addTextPics(final LinearLayout container, List<TextImage> pics) {
        // Old views are removed first so that calling this again does not stack the content twice.
        container.removeAllViews();
        // 10 dp converted to pixels, used as the left and right padding of text blocks.
        int padding = Util.dip2px(this, 10);
        if (pics != null && pics.size() > 0) {
            for (int i = 0; i < pics.size(); i++) {
                final TextImage bean = pics.get(i);

                // 如果为文本
                if (bean.getType() == 0 || bean.getType() == 11) {
                    TextView text = new TextView(this);
                    text.setLineSpacing(Util.dip2px(this, 3), 1);
                    text.setPadding(padding, 0, padding, 0);
                    text.setText(bean.getText());
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 如果当前的 index 不是最后一个的话
                    if (i < pics.size() - 1) {
                        params.setMargins(0, 0, 0, (int) DensityUtil.dp2px(10f));
                    }
                    text.setLayoutParams(params);
                    // 如果是可以点击打开另一个条目的文本
                    if (bean.getType() == 11) {
                        // setFlags replaces the paint's flags with underline and anti-aliasing.
                        text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                        text.setTextColor(getResources().getColor(R.color.ad_text));
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the entry's redirect, id and pageurl to Util.jump to open
                                // the linked entry.
                                Util.jump(ActivityProductDetail.this, bean.getRedirect(), bean.getId(), bean.getPageurl());
                            }
                        });
                    }

                    container.addView(text);
                }else if (bean.getType() == 1 || bean.getType() == 12) {  // 图片
                    SimpleDraweeView image = new SimpleDraweeView(this);
                    int width = mScreenWidth;
                    // Height keeps the entry's aspect ratio at full screen width. Example: width
                    // 1080 for an 800 x 600 entry gives 1080 * 600 / 800 = 810.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int)((double) width * bean.getHeight() / bean.getWidth()));

                    // 如果当前 i 不是最后一个跟下一个不是图片的话，则只加 margins
                    if (i < pics.size() - 1 && pics.get(i + 1).getType() != 1 && pics.get(i + 1).getType() != 12) {
                        params.setMargins(0, 0, 0, (int) DensityUtil.dp2px(10f));
                    }
                    image.setLayoutParams(params);

                    // 加载默认图片
                    GenericDraweeHierarchy hierarchy = image.getHierarchy();
                    // A centered placeholder and a background color show until the image loads.
                    hierarchy.setPlaceholderImage(getResources().getDrawable(R.drawable.ic_default_pic_l), ScalingUtils.ScaleType.CENTER);
                    image.setHierarchy(hierarchy);
                    image.setBackgroundColor(getResources().getColor(R.color.img_bg));

                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(bean.getUrl()))
                            .build();

                    // Auto-play makes animated images start on their own once they load.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setAutoPlayAnimations(true)
                            .build();

                    image.setController(controller);

                    container.addView(image);
                }else if (bean.getType() == 2) { // 视频
                    final RelativeLayout rl = new RelativeLayout(this);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 如果当前 i 不是最后一个的话，则只加 margins
                    if (i < pics.size() - 1) {
                        p.setMargins(0, 0, 0, (int) DensityUtil.dp2px(10f));
                    }
                    rl.setLayoutParams(p);
                    final SimpleDraweeView image = new SimpleDraweeView(this);
                    int width = mScreenWidth;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int)((double) width * bean.getHeight() / bean.getWidth()));
                    image.setLayoutParams(params);
                    image.setImageURI(Uri.parse(bean.getUrl()));

                    ImageView start = new ImageView(this);
                    start.setBackgroundResource(R.drawable.ic_play);

                    RelativeLayout.LayoutParams paramsStart = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    RelativeLayout layer = new RelativeLayout(this);
                    // The layer uses the thumbnail's computed size so it covers the thumbnail
                    // exactly.
                    layer.setLayoutParams(new RelativeLayout.LayoutParams(width, (int)((double) width * bean.getHeight() / bean.getWidth())));
                    layer.setBackgroundColor(getResources().getColor(R.color.black_tran));

                    paramsStart.addRule(RelativeLayout.CENTER_IN_PARENT);
                    start.setLayoutParams(paramsStart);
                    // Added in this order so the layer draws over the thumbnail and the play icon
                    // over both.
                    rl.addView(image);
                    rl.addView(layer);
                    rl.addView(start);
                    rl.setClickable(true);
                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start(new Intent(ActivityProductDetail.this, ActivityPlayVideo.class).putExtra("url", bean.getVideo_url()));
                        }
                    });

                    container.addView(rl);

                }
            }
        }

    }

    /**
     * Returns this activity as the Context that BaseActivity asks for.
     */
    @Override
    public Context getCls() {
        return this;
    }
}
