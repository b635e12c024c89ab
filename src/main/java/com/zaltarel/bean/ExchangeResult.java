package com.zaltarel.bean;

/**
 * The answer to an exchange: the coins left and the new order.
 */
public class ExchangeResult {
    private int coin;
    private long order_id;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }
}
