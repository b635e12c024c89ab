/*
 * Keeps the items in a list it owns and exposes them through getItem and getList. Subclasses
 * create and bind the holders and call mItemClickListener or mItemLongClickListener from them, as
 * ToysSearchAdapter does.
 */
package com.zaltarel.blue.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the items and the row click listeners that subclasses' holders
 * report to. Every change notifies the whole list.
 */
public abstract class RecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener<E> {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    protected List<T> items = new ArrayList<>();
    /**
     * Null until set; holders that read the field when a click comes also see a listener set after
     * binding.
     */
    protected OnItemClickListener mItemClickListener;
    protected OnItemLongClickListener mItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getList() {
        // Returns the live list, so changes made through it reach the RecyclerView only after a
        // notify call.
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * position must lie from 0 to the current size, or List.addAll throws
     * IndexOutOfBoundsException.
     */
    public void addAll(int position, List<T> list) {
        items.addAll(position, list);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes the first equal item; if none is found the list stays the same but is still
        // notified.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
