/*
 * Describes one rule entry: an action title, a description, an int quantity, an int finished value
 * and a creation date string.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class RuleBean implements Serializable {
    private String action_title;
    private String description;
    /**
     * quantity and finished are independent ints; the class neither compares them nor caps
     * finished at quantity.
     */
    private int quantity;
    private int finished;
    private String create_date;

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public String getAction_title() {
        return action_title;
    }

    public void setAction_title(String action_title) {
        this.action_title = action_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
