/*
 * Abstract base for screens that share a link with a title, text and image to WeChat chat, WeChat
 * Moments, Weibo, QQ, QQ Zone or the clipboard. onViewDidLoad registers a receiver for share
 * broadcasts, records which of these apps are installed, and then calls the subclass's onViewLoad.
 * Subclasses call share to show a bottom sheet; each button dismisses the sheet and hands the data
 * to one target. QQ and QQ Zone results come back through qqShareListener once onActivityResult
 * has passed the activity result to the Tencent SDK. Other results arrive as share broadcasts
 * whose int code is relayed to mHandler, which shows the matching message.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.BitmapHelper;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.weibo.WeiboActivity;
import com.jarrah.photo.PopupUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享基类
 */
public abstract class ActivityShare extends BaseActivity {

    /**
     * Result codes carried in the code extra of a share broadcast. They are used directly as
     * Handler message ids.
     */
    public static final int SHARE_ERROR = -1;
    public static final int SHARE_CANCEL = -2;
    public static final int SHARE_SUCCESS = 0;
    /*腾讯qq*/
    boolean isSupportQQ;
    /*微信*/
    boolean isSupportWX;
    /**
     * Set in onViewDidLoad by checking whether the Weibo package is installed. Like the QQ and
     * WeChat flags, it is not checked again while the screen stays open.
     */
    boolean isSupportWeibo;
    /**
     * Registered in onViewDidLoad and unregistered in onDestroy. The two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    ShareReceiver mReceiver;

    /*界面处理*/
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the broadcast code. Codes other than the three constants are ignored.
            switch (msg.what) {
                case SHARE_ERROR:
                    ViewUtils.error(R.string.network_err);
                    break;
                case SHARE_CANCEL:
                    ViewUtils.info("取消了分享");
                    break;
                case SHARE_SUCCESS:
                    shareComplete();
                    ViewUtils.success("分享成功");
                    break;
            }
        }
    };

    /**
     * 分享完成后调用
     */
    private void shareComplete() {
    }

    /**
     * QQ and QQ Zone shares report through this listener instead of the broadcast. It shows the
     * same three messages as mHandler.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ViewUtils.info("取消了分享");
        }

        @Override
        public void onComplete(Object response) {
            shareComplete();
            ViewUtils.success("分享成功");
        }

        @Override
        public void onError(UiError e) {
            ViewUtils.error(R.string.network_err);
        }
    };

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        /*注册*/
        mReceiver = new ShareReceiver();
        // Only broadcasts with the action share reach the receiver.
        IntentFilter filter = new IntentFilter("share");
        registerReceiver(mReceiver, filter);

        // Installation is checked once here, before the subclass's onViewLoad runs. The share
        // buttons rely on these stored values rather than checking again.
        isSupportWX = Application.getInstance().mWXAPI.isWXAppInstalled();
        isSupportWeibo = Util.isAppInstalled(Application.getInstance(), "com.sina.weibo");
        // QQ availability comes from the Tencent SDK's SSO support check rather than a package
        // lookup.
        isSupportQQ = Application.getInstance().mTencent.isSupportSSOLogin(this);
        // Subclass setup runs in onViewLoad, after the receiver and the support flags are ready.
        onViewLoad(savedInstanceState);
    }

    protected abstract void onViewLoad(Bundle savedInstanceState);

    /**
     * The button listeners read this field when tapped. That works because share assigns it before
     * showing the sheet, and each call to share replaces it.
     */
    Dialog mDialogShare;

    /**
     * 分享底部dialog
     */
    protected void share(final String title, final String text, final String webUrl, final Bitmap image, final String imageUrl) {
        // All parameters are final so the listeners below can capture them. WeChat and Weibo use
        // the Bitmap, both QQ targets use imageUrl, and copy link uses only webUrl.
        final View shareView = View.inflate(getCls(), R.layout.dialog_share, null);
        TextView tvWX = (TextView) shareView.findViewById(R.id.tv_wx);
        TextView tvWXFriend = (TextView) shareView.findViewById(R.id.tv_wx_friend);
        TextView tvWeibo = (TextView) shareView.findViewById(R.id.tv_weibo);
        TextView tvQQZone = (TextView) shareView.findViewById(R.id.tv_qq_zone);
        TextView tvQQFriend = (TextView) shareView.findViewById(R.id.tv_qq_friend);
        TextView tvLink = (TextView) shareView.findViewById(R.id.tv_link);
        TextView tvClose = (TextView) shareView.findViewById(R.id.tv_cancel);

        // Each target first dismisses the sheet, then either shares or reports that the needed app
        // is missing.
        tvWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogShare.dismiss();
                if (isSupportWX)
                    shareWX(title, text, webUrl, image);
                else ViewUtils.error("你还没有安装微信吧？");
            }
        });
        tvWXFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogShare.dismiss();
                if (isSupportWX)
                    shareWXFriend(title, text, webUrl, image);
                else ViewUtils.error("你还没有安装微信吧？");
            }
        });

        tvWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogShare.dismiss();
                if (isSupportWeibo)
                    shareWeibo(title, text, webUrl, image);
                else ViewUtils.error("你还没有安装微博吧？");
            }
        });
        tvQQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogShare.dismiss();
                if (isSupportQQ) {
                    // QQ Zone takes a list of image URLs, so the single imageUrl is wrapped in a
                    // one-element list.
                    ArrayList<String> images = new ArrayList<String>();
                    images.add(imageUrl);
                    shareQQZone(title, text, webUrl, images);
                } else
                    ViewUtils.error("你还没有安装QQ吧？");
            }
        });
        tvQQFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogShare.dismiss();
                if (isSupportQQ)
                    shareQQ(title, text, webUrl, imageUrl);
                else ViewUtils.error("你还没有安装QQ吧？");
            }
        });
        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogShare.dismiss();
                // Copying the link needs no installed app, so this button has no support check.
                Util.copyText(getBaseContext(), webUrl);
                ViewUtils.success("复制成功");
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogShare.dismiss();
            }
        });
        // The sheet is built only after every listener is attached.
        mDialogShare = PopupUtil.makePopup(getCls(), shareView);
        mDialogShare.show();
    }

    /**
     * 分享到QQ
     */
    private void shareQQ(String title, String text, String webUrl, String imageUrl) {
        final Bundle params = new Bundle();
        // These keys are the Tencent SDK share parameters, filled straight from share's arguments.
        // qqShareListener receives the outcome.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("targetUrl", webUrl);
        params.putString("summary", text);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", "郎财女貌");
        Application.getInstance().mTencent.shareToQQ(ActivityShare.this, params, qqShareListener);
    }

    /**
     * 分享到QQ空间
     */
    protected void shareQQZone(String title, String text, String webUrl, ArrayList<String> imageList) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("targetUrl", webUrl);
        params.putString("summary", text);
        // Unlike shareQQ, the imageUrl key here holds a list of URLs.
        params.putStringArrayList("imageUrl", imageList);
        params.putString("appName", "郎财女貌");
        Application.getInstance().mTencent.shareToQzone(ActivityShare.this, params, qqShareListener);
    }

    /**
     * 分享到微博
     */
    protected void shareWeibo(String title, String text, String webUrl, Bitmap image) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // The link is appended to the text after a space, so "Read this" with a URL becomes "Read
        // this <url>".
        textObject.text = text+" "+webUrl;
        textObject.title = title;
        message.textObject = textObject;
        if (image != null) {
            ImageObject imageObject = new ImageObject();
            // The image is compressed with 256*1024 bytes as the limit. Without an image the
            // message carries text only.
            imageObject.imageData = BitmapHelper.compressBitmap(image, 256*1024);
            message.imageObject = imageObject;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds, as a string, serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        Application.getInstance().mWeiboShareAPI.sendRequest((Activity) getCls(), request);
        start(new Intent(getCls(), WeiboActivity.class));
    }

    /**
     * 分享到微信
     */
    protected void shareWX(String title, String text, String webUrl, Bitmap image) {
        // Any exception while building or sending the request is caught and reported as a failed
        // share instead of ending the screen.
        try {
            SendMessageToWX.Req messageToWX = new SendMessageToWX.Req();
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = webUrl;
            WXMediaMessage mediaMessage = new WXMediaMessage(wxWebpageObject);
            mediaMessage.title = title;
            mediaMessage.description = text;
            if (image != null) {
                // The thumbnail limit of 32*1024 bytes is an eighth of the Weibo image limit.
                mediaMessage.thumbData = BitmapHelper.compressBitmap(image, 32 * 1024);
            }
            messageToWX.transaction = String.valueOf(System.currentTimeMillis());
            // WXSceneSession sends to a chat. shareWXFriend differs only in using WXSceneTimeline.
            messageToWX.scene = SendMessageToWX.Req.WXSceneSession;
            messageToWX.message = mediaMessage;
            Application.getInstance().mWXAPI.sendReq(messageToWX);
        } catch (Exception e) {
            e.printStackTrace();
            ViewUtils.error("分享失败");
        }
    }

    /**
     * 分享到微信朋友圈
     */
    protected void shareWXFriend(String title, String text, String webUrl, Bitmap image) {
        try {
            SendMessageToWX.Req messageToWX = new SendMessageToWX.Req();
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = webUrl;
            WXMediaMessage mediaMessage = new WXMediaMessage(wxWebpageObject);
            mediaMessage.title = title;
            mediaMessage.description = text;
            if (image != null) {
                mediaMessage.thumbData = BitmapHelper.compressBitmap(image, 32 * 1024);
            }
            messageToWX.transaction = String.valueOf(System.currentTimeMillis());
            messageToWX.scene = SendMessageToWX.Req.WXSceneTimeline;
            messageToWX.message = mediaMessage;
            Application.getInstance().mWXAPI.sendReq(messageToWX);
        } catch (Exception e) {
            e.printStackTrace();
            ViewUtils.error("分享失败");
        }
    }

    /**
     * 分享结果广播
     */
    class ShareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("share")) {
                // A broadcast with no code extra reads as 0, which is SHARE_SUCCESS.
                int code = intent.getIntExtra("code", 0);
                String type = intent.getStringExtra("type");
                // Passing the code through mHandler lets a single switch handle every broadcast
                // result.
                mHandler.sendEmptyMessage(code);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Tencent SDK needs this result in order to call qqShareListener after a QQ or QQ Zone
        // share.
        if (Application.getInstance().mTencent != null)
            Application.getInstance().mTencent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    protected void onWeiboResponse(BaseResponse baseResponse) {

    }
}
