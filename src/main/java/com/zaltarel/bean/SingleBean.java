package com.zaltarel.bean;

/**
 * The extra of a reply that carries one item.
 */
public class SingleBean<T> {
    private T item;

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }
}
