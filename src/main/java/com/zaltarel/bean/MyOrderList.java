/*
 * Plain holder of one order in the history list: an id, number, status, quantity, a float
 * transaction price and the ToyItem lines. These are some of MyOrderDetail's fields plus quantity,
 * which MyOrderDetail lacks. It has getters and setters only.
 */
package com.zaltarel.bean;

import java.util.List;

/**
 * One order in the order history.
 */
public class MyOrderList {
    private long order_id;
    private String order_num;
    private int order_status;
    /**
     * quantity is stored apart from toys, so nothing here makes it equal toys.size() or a sum of
     * anything in that list.
     */
    private int quantity;
    /**
     * transaction_price is a float here, unlike the int coin price of ExchangeRecord.
     */
    private float transaction_price;
    private List<ToyItem> toys;

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getTransaction_price() {
        return transaction_price;
    }

    public void setTransaction_price(float transaction_price) {
        this.transaction_price = transaction_price;
    }

    public List<ToyItem> getToys() {
        return toys;
    }

    public void setToys(List<ToyItem> toys) {
        this.toys = toys;
    }
}
