/*
 * Wraps a single float postage amount with a getter and setter.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class Postage implements Serializable {
    private float postage;

    public float getPostage() {
        return postage;
    }

    public void setPostage(float postage) {
        this.postage = postage;
    }
}
