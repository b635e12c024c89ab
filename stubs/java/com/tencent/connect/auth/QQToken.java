// Stand-in for Tencent QQ SDK's QQToken (not served by any registry): the signed-in stand-in account's openid.
package com.tencent.connect.auth;

public class QQToken {
    public final String openId;

    public QQToken(String openId) {
        this.openId = openId;
    }
}
