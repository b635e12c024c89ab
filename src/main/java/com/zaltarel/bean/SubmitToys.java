/*
 * Pairs a toy id with a quantity.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class SubmitToys implements Serializable {

    private int toy_id;
    private int quantity;

    /**
     * This is the only constructor and it takes both values, so an instance cannot be created
     * without arguments; neither value is checked, so a zero or negative quantity is stored as
     * given.
     */
    public SubmitToys(int toy_id, int quantity) {
        this.toy_id = toy_id;
        this.quantity = quantity;
    }

    public int getToy_id() {
        return toy_id;
    }

    public void setToy_id(int toy_id) {
        this.toy_id = toy_id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
