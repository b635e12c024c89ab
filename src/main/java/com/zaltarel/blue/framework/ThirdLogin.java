/*
 * Signs a user in through QQ, Weibo or WeChat and then registers them with the app's server. The
 * QQ and Weibo paths each fetch the profile from the provider. They pass nickname, avatar, a
 * gender code, the provider's user id and a platform number (2 for QQ, 3 for Weibo) to login,
 * which posts them to the server. On a success code, login stores the returned User and register
 * type in Preference, registers the push id and loads push settings. It then sets FragmentTab3's
 * refresh flag and finishes the Activity.
 */
package com.zaltarel.blue.framework;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.PushSetting;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.User;
import com.zaltarel.blue.FragmentTab3;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.sina.weibo.blue.openapi.UsersAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ThirdLogin {

	private final VolleyUtils mHttp;
	private Activity mActivity;

	public ThirdLogin(Activity activity) {
		mActivity = activity;
		mHttp = new VolleyUtils();
		LogUtils.e("init");
	}

	/**
	 * The login call runs only when no QQ session is valid. Otherwise the else branch logs out and
	 * calls this method again.
	 */
	public void loginQQ() {
		if (!Application.getInstance().mTencent.isSessionValid()) {
			Application.getInstance().mTencent.login(mActivity, "all", new IUiListener() {
				@Override
				public void onComplete(Object o) {
					JSONObject jo = JSON.parseObject(o.toString());
					if (jo != null) {
						// The openid from the login response becomes the partner id sent to the
						// server.
						final String unionid = jo.getString("openid");
						UserInfo userInfo = new UserInfo(Application.getInstance(), Application.getInstance().mTencent
								.getQQToken());
						userInfo.getUserInfo(new IUiListener() {
							@Override
							public void onComplete(Object o) {
								LogUtils.i(o.toString());
								JSONObject object = JSON.parseObject(o.toString());
								if (object != null) {
									String nick = object.getString("nickname");
									String gender = object.getString("gender");
									String face = object.getString("figureurl_qq_2");
									// Gender is encoded as 0 only for 女. Any other value,
									// including a missing one, gives 1.
									login(nick, face, "女".equals(gender) ? 0 : 1, unionid, 2);
								}
							}

							@Override
							public void onError(UiError uiError) {
								LogUtils.e("userinfo error");
							}

							@Override
							public void onCancel() {
								LogUtils.e("userinfo cancel");
							}
						});
					}
				}

				@Override
				public void onError(UiError uiError) {

				}

				@Override
				public void onCancel() {

				}
			});
		} else {
			// a QQ session left from before: end it and sign in again, so its user logs in here
			Application.getInstance().mTencent.logout(mActivity);
			loginQQ();
		}
	}

	public void loginWeibo() {
		// The handler is stored on the shared Application instance rather than in a local
		// variable, so it outlives this call.
		Application.getInstance().mSsoHandler = new SsoHandler(mActivity, Application.getInstance().mAuthInfo);
		Application.getInstance().mSsoHandler.authorizeClientSso(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
				if (accessToken.isSessionValid()) {
					UsersAPI usersAPI = new UsersAPI(mActivity, "YOUR_WEIBO_APP_KEY", accessToken);
					// The token's uid string is parsed as a long for the profile lookup. A
					// non-numeric uid throws NumberFormatException.
					long uid = Long.parseLong(accessToken.getUid());
					usersAPI.show(uid, new RequestListener() {
						@Override
						public void onWeiboException(WeiboException e) {

						}

						@Override
						public void onComplete(String response) {
							LogUtils.i(response.toString());
							JSONObject object = JSON.parseObject(response);
							String unionid = object.getString("idstr");
							String nick = object.getString("name");
							String face = object.getString("avatar_large");
							String gender = object.getString("gender");
							// Here only m gives 1 and anything else gives 0. So an unknown gender
							// maps to 0 for Weibo but to 1 for QQ.
							login(nick, face, "m".equals(gender) ? 1 : 0, unionid, 3);
						}
					});
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {

			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Only sends the authorization request with the user-info scope. No reply to it is handled in
	 * this class.
	 */
	public void loginWechat() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "com.zaltarel.blue";
		Application.getInstance().mWXAPI.sendReq(req);
	}

	public void login(final String nickname, final String face, final int gender, final String unionid,
			final int platform) {
		String url = "http://api.service.example:6969/partner/login";

		mHttp.post(url, HttpUtil.makeJson(HttpUtil.KV.make("nickname", nickname), HttpUtil.KV.make("avatar", face),
				HttpUtil.KV.make("gender", gender), HttpUtil.KV.make("partner_id", unionid),
				HttpUtil.KV.make("platform", platform)), new RequestCallback() {
			@Override
			public void onSuccess(org.json.JSONObject result) {
				JsonResult<SingleBean<User>> jsonBean = JSON.parseObject(result.toString(),
						new TypeReference<JsonResult<SingleBean<User>>>() {
						});
				// A code of 0 means the server accepted the login. Any other code shows the
				// server's message and leaves the Activity open.
				if (jsonBean.getCode() == 0) {

					String url = "http://api.service.example:6969/device";
					// Registers this device's push id with a null callback, so its result is not
					// checked here.
					mHttp.post(url,
							HttpUtil.makeJson(HttpUtil.KV.make("registration_id", JPushInterface
									.getRegistrationID(Application.getInstance()))), null);

					String settingUrl = "http://api.service.example:6969/user/push/setting";
					// The push settings arrive asynchronously, possibly after the Activity below
					// has finished. Each server flag equal to 1 is stored as true, and anything
					// else as false.
					mHttp.get(settingUrl, null, new RequestCallback() {
						@Override
						public void onSuccess(org.json.JSONObject result) {
							JsonResult<SingleBean<PushSetting>> jsonBean = JSON.parseObject(result.toString(),
									new TypeReference<JsonResult<SingleBean<PushSetting>>>() {
									});
							if (jsonBean.getCode() == 0) {
								PushSetting setting = jsonBean.getExtra().getItem();
								if (setting != null) {
									Preference.setParam(Preference.KEY_PUSH_SETTING_SYSTEM,
											setting.getSystem_message() == 1);
									Preference.setParam(Preference.KEY_PUSH_SETTING_COMMENT,
											setting.getComment_message() == 1);
									Preference.setParam(Preference.KEY_PUSH_SETTING_LIKE,
											setting.getLike_message() == 1);
									Preference.setParam(Preference.KEY_PUSH_SETTING_FANS,
											setting.getFollow_message() == 1);
									Preference.setParam(Preference.KEY_PUSH_SETTING_LETTER,
											setting.getLetter_message() == 1);
								}
							}
						}
					});
					// User and register type are saved before the settings request completes. The
					// platform is stored as an Integer, so read it back with an Integer default.
					Preference.setUser(jsonBean.getExtra().getItem());
					Preference.setParam(Preference.KEY_REGISTER_TYPE, platform);
					FragmentTab3.mIsRefresh = true;
					mActivity.finish();
				} else {
					ViewUtils.error(jsonBean.getMsg());
				}
			}
		});
	}
}
