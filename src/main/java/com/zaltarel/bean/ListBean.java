/*
 * Generic page wrapper: a list of items of type T, the current and total page numbers, and an int
 * is_recommended flag. It has getters and setters only.
 */
package com.zaltarel.bean;

import java.util.List;

/**
 * The extra of a reply that carries a page of items; pages start at 1.
 */
public class ListBean<T> {
    /**
     * items stays null until set, so a missing list looks different from an empty page.
     */
    private List<T> items;
    /**
     * Since pages count from 1, current_page equal to total_page marks the last page, for example
     * 3 of 3; an unset pair reads 0 of 0.
     */
    private int current_page;
    private int total_page;
    private int is_recommended;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public int getIs_recommended() {
        return is_recommended;
    }

    public void setIs_recommended(int is_recommended) {
        this.is_recommended = is_recommended;
    }
}
