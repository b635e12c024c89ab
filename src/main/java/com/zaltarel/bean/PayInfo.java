/*
 * Pairs an order id with the PayMethod object that holds the payment data for that order.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class PayInfo implements Serializable {
    private long order_id;
    private PayMethod pay_method;

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public PayMethod getPay_method() {
        return pay_method;
    }

    public void setPay_method(PayMethod pay_method) {
        this.pay_method = pay_method;
    }
}
