/*
 * Carries the details of one order: receipt name, phone and address; creation, delivery and
 * logistics dates; a logistics info string and a status code; an order number; a payment method;
 * and an order id. Each property has a getter and setter that only store and return the field.
 * Dates are kept as raw strings, so any parsing or formatting happens in the caller.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class OrderDetail implements Serializable {
    /**
     * The receipt fields are separate strings with no format check on the phone number or the
     * address.
     */
    private String receipt_name;
    private String receipt_phone;
    private String receipt_address;
    private String create_date;
    private String delivery_date;
    /**
     * logistics_info is a single String here, whereas LogisticsInfo models shipping as a
     * structured object with a list of details.
     */
    private String logistics_info;
    private int logistics_status;
    private String logistics_date;
    private String order_num;
    /**
     * pay_method is a String in this class, unlike the PayMethod object that PayInfo uses.
     */
    private String pay_method;
    /**
     * order_id is an int and order_num is a separate String; neither is derived from the other.
     */
    private int order_id;

    public int getLogistics_status() {
        return logistics_status;
    }

    public void setLogistics_status(int logistics_status) {
        this.logistics_status = logistics_status;
    }

    public String getReceipt_name() {
        return receipt_name;
    }

    public void setReceipt_name(String receipt_name) {
        this.receipt_name = receipt_name;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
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

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getReceipt_phone() {
        return receipt_phone;
    }

    public void setReceipt_phone(String receipt_phone) {
        this.receipt_phone = receipt_phone;
    }

    public String getPay_method() {
        return pay_method;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }
}
