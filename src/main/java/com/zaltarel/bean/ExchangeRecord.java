/*
 * Plain holder of one coin exchange row: an order id and number, a status code, a logo Image, a
 * title, a price and the creation date as text. There are getters and setters only, with no check
 * on any value.
 */
package com.zaltarel.bean;

/**
 * One coin exchange; transaction_price is in coins.
 */
public class ExchangeRecord {
    /**
     * order_id is a long key and order_num is a separate String; neither is derived from the other
     * here.
     */
    private long order_id;
    private String order_num;
    /**
     * order_status is a bare int; no named values are defined for it in this class.
     */
    private int order_status;
    /**
     * logo stays null until set.
     */
    private Image logo;
    private String order_title;
    /**
     * Because it is an int, transaction_price holds only whole coins, such as 120; MyOrderDetail's
     * transaction_price is a float.
     */
    private int transaction_price;
    private String create_date;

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

    public Image getLogo() {
        return logo;
    }

    public void setLogo(Image logo) {
        this.logo = logo;
    }

    public String getOrder_title() {
        return order_title;
    }

    public void setOrder_title(String order_title) {
        this.order_title = order_title;
    }

    public int getTransaction_price() {
        return transaction_price;
    }

    public void setTransaction_price(int transaction_price) {
        this.transaction_price = transaction_price;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }
}
