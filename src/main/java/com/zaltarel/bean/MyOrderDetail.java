/*
 * Plain holder of one order in full: ids and status, three float amounts, the receipt name, phone
 * and address, logistics text, date and status, the payment method, creation and delivery dates as
 * text, and the list of ToyItem lines. There are getters and setters only. No field is derived
 * from another, so nothing here makes total_price agree with transaction_price and postage.
 */
package com.zaltarel.bean;

import java.util.List;

/**
 * One order with its receipt, logistics and prices. logistics_status 1 means logistics exist.
 */
public class MyOrderDetail {
    private long order_id;
    private String order_num;
    /**
     * order_status has the same int form as in MyOrderList and ExchangeRecord, but no mapping of
     * its values is defined here.
     */
    private int order_status;
    /**
     * The three amounts are floats, so sums of them can carry rounding error; for example, 0.1f
     * plus 0.2f is not exactly 0.3f.
     */
    private float transaction_price;
    private float total_price;
    private float postage;
    /**
     * The receipt fields are plain Strings with no format check on the name, phone or address.
     */
    private String receipt_name;
    private String receipt_phone;
    private String receipt_address;
    /**
     * logistics_info and logistics_date are null when unset, and they only matter when
     * logistics_status is 1.
     */
    private String logistics_info;
    private String logistics_date;
    /**
     * An unset logistics_status reads 0, which is not 1, so an order that never had it set counts
     * as having no logistics.
     */
    private int logistics_status;
    /**
     * pay_method is a bare int with no named values in this class.
     */
    private int pay_method;
    private String create_date;
    /**
     * delivery_date stays null until set.
     */
    private String delivery_date;
    /**
     * toys stays null, not empty, until setToys is called.
     */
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

    public float getTransaction_price() {
        return transaction_price;
    }

    public void setTransaction_price(float transaction_price) {
        this.transaction_price = transaction_price;
    }

    public float getTotal_price() {
        return total_price;
    }

    public void setTotal_price(float total_price) {
        this.total_price = total_price;
    }

    public float getPostage() {
        return postage;
    }

    public void setPostage(float postage) {
        this.postage = postage;
    }

    public String getReceipt_name() {
        return receipt_name;
    }

    public void setReceipt_name(String receipt_name) {
        this.receipt_name = receipt_name;
    }

    public String getReceipt_phone() {
        return receipt_phone;
    }

    public void setReceipt_phone(String receipt_phone) {
        this.receipt_phone = receipt_phone;
    }

    public String getReceipt_address() {
        return receipt_address;
    }

    public void setReceipt_address(String receipt_address) {
        this.receipt_address = receipt_address;
    }

    public String getLogistics_info() {
        return logistics_info;
    }

    public void setLogistics_info(String logistics_info) {
        this.logistics_info = logistics_info;
    }

    public String getLogistics_date() {
        return logistics_date;
    }

    public void setLogistics_date(String logistics_date) {
        this.logistics_date = logistics_date;
    }

    public int getLogistics_status() {
        return logistics_status;
    }

    public void setLogistics_status(int logistics_status) {
        this.logistics_status = logistics_status;
    }

    public int getPay_method() {
        return pay_method;
    }

    public void setPay_method(int pay_method) {
        this.pay_method = pay_method;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public List<ToyItem> getToys() {
        return toys;
    }

    public void setToys(List<ToyItem> toys) {
        this.toys = toys;
    }
}
