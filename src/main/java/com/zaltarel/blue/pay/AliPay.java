/*
 * Plain Serializable bean with a getter and setter per field, so one payment's parameters can
 * travel in an Intent extra or Bundle.
 */
package com.zaltarel.blue.pay;

import java.io.Serializable;

/**
 * Alipay parameters of an order from /order/pay: the order string and its signature.
 */
public class AliPay implements Serializable {
    private String order_info;
    private String sign;
    private String sign_type;

    public String getOrder_info() {
        return order_info;
    }

    public void setOrder_info(String order_info) {
        this.order_info = order_info;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign_type() {
        return sign_type;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }
}
