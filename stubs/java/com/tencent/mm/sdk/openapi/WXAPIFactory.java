// Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry): answers by starting the app's .wxapi entry activity: sign-in with a local account, share done, payment unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

/**
 * Unlike the WeChat SDK, this stub contacts no WeChat app: it reports WeChat installed and answers
 * by starting the app's own entry activity.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            // A fixed value, not the level of an installed WeChat.
            @Override
            public int getWXAppSupportAPI() {
                return 570425345; // the first version that pays
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent answer = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("errCode", 0);
                if (req instanceof PayReq) {
                    answer.setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity").putExtra("errCode", -2); // user cancelled: unpaid
                } else {
                    answer.setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
                }
                if (req instanceof SendAuth.Req) {
                    SharedPreferences sp = app.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
                    String id = sp.getString("unionid", null);
                    if (id == null) {
                        id = UUID.randomUUID().toString().replace("-", "");
                        sp.edit().putString("unionid", id).commit();
                    }
                    answer.putExtra("openId", "o" + id).putExtra("unionid", id).putExtra("nick", "微信用户" + id.substring(0, 6)).putExtra("head", "");
                }
                app.startActivity(answer);
                return true;
            }
        };
    }
}
