/*
 * Holds the outcome of placing an order: a long order id and a float transaction price.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class MakeOrderResult implements Serializable {
    private long order_id;
    /**
     * A float price can carry rounding error; for example, 0.1f is not exactly 0.1.
     */
    private float transaction_price;

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public float getTransaction_price() {
        return transaction_price;
    }

    public void setTransaction_price(float transaction_price) {
        this.transaction_price = transaction_price;
    }
}
