/*
 * Holds payment data for two channels, an AliPay object and a WXPay object; nothing requires both
 * to be set, so either may be null.
 */
package com.zaltarel.bean;

import com.zaltarel.blue.pay.AliPay;
import com.zaltarel.blue.pay.WXPay;

import java.io.Serializable;

public class PayMethod implements Serializable {
    private AliPay alipay;
    private WXPay wxpay;

    public AliPay getAlipay() {
        return alipay;
    }

    public void setAlipay(AliPay alipay) {
        this.alipay = alipay;
    }

    public WXPay getWxpay() {
        return wxpay;
    }

    public void setWxpay(WXPay wxpay) {
        this.wxpay = wxpay;
    }
}
