/*
 * Serializable cart entry that pairs one toy with a quantity and a checked flag; CartManager keys
 * these by toy id, merges quantities on re-add and adds only checked entries into the cart total.
 */
package com.zaltarel.blue.cart;

import com.zaltarel.bean.ToysDetail;

import java.io.Serializable;

//玩具数和数量
public class CartItem implements Serializable {

    /**
     * New entries start checked, so they count toward countPrice until unchecked.
     */
    private boolean is_checked = true;

    private ToysDetail toy;

    private int quantity;

    public CartItem() {
    }

    public CartItem(ToysDetail toy, int quantity) {
        this.toy = toy;
        this.quantity = quantity;
    }

    public boolean is_checked() {
        return is_checked;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }

    public ToysDetail getToy() {
        return toy;
    }

    public void setToy(ToysDetail toy) {
        this.toy = toy;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
