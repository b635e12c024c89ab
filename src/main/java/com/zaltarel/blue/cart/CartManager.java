/*
 * Process-wide shopping cart held as a map from toy id to CartItem and mirrored into CacheManager
 * under one key. getInstance loads the map from the cache on first use, and each mutating method
 * writes the whole map back. apply lets callers persist changes they made directly on CartItem
 * objects. countPrice and getChecked read only checked entries.
 */
package com.zaltarel.blue.cart;

import com.zaltarel.blue.cache.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//购物车管理
public class CartManager {

    /**
     * Lazily created singleton; the double-checked lock in getInstance guards creation.
     */
    private static CartManager instance;

    private static final String CACHE_KEY = "cart";

    /**
     * Keyed by toy id, so a toy has at most one entry.
     */
    private HashMap<Integer, CartItem> items;

    public static CartManager getInstance() {
        if (instance == null) {
            synchronized (CartManager.class) {
                if (instance == null) {
                    instance = new CartManager();
                    // Unchecked cast of whatever was cached under "cart"; a missing entry yields
                    // null and falls through to an empty map below.
                    instance.items = (HashMap<Integer, CartItem>) CacheManager.get(CACHE_KEY);
                    //如果购物车为空
                    if (instance.items == null) {
                        instance.items = new HashMap<>();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new list, so callers can reorder or trim it without touching the map, though the
     * CartItem objects are shared.
     */
    public List<CartItem> getAll() {
        List<CartItem> lst = new ArrayList<>();
        for (CartItem item : items.values()) {
            lst.add(item);
        }
        return lst;
    }

    public List<CartItem> getChecked() {
        List<CartItem> lst = new ArrayList<>();
        for (CartItem item : items.values()) {
            if (item.is_checked()) {
                lst.add(item);
            }
        }
        return lst;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Adding a toy already in the cart sums the quantities instead of adding a second entry, e.g.
     * 2 then 3 gives 5.
     */
    public void add(CartItem item) {
        int toy_id = item.getToy().getToy_id();
        if (!items.containsKey(toy_id)) {
            items.put(toy_id, item);
        } else {
            items.get(toy_id).setQuantity(items.get(toy_id).getQuantity() + item.getQuantity());
            // The stored toy detail is replaced by the incoming one, so the latest price is used
            // from then on.
            items.get(toy_id).setToy(item.getToy());
        }
        CacheManager.put(CACHE_KEY, items);
    }

    public void remove(int toy_id) {
        if (items.containsKey(toy_id)) {
            items.remove(toy_id);
            CacheManager.put(CACHE_KEY, items);
        }
    }

    /**
     * Lowers the quantity by one and persists; ids not in the cart are ignored.
     */
    public void reduce(int toy_id) {
        if (items.containsKey(toy_id)) {
            items.get(toy_id).setQuantity(items.get(toy_id).getQuantity() - 1);
            CacheManager.put(CACHE_KEY, items);
        }
    }

    /**
     * The parameter shadows the field, so this.remove by toy id is used per element.
     */
    public void remove(List<CartItem> items) {
        for (CartItem item : items) {
            this.remove(item.getToy().getToy_id());
        }
    }

    /**
     * Drops the cache key rather than storing an empty map; getInstance treats a missing key as an
     * empty cart.
     */
    public void clear() {
        items.clear();
        CacheManager.remove(CACHE_KEY);
    }

    /**
     * Needed after editing items through CartItem setters such as setIs_checked, which do not
     * write to the cache themselves.
     */
    public void apply() {
        CacheManager.put(CACHE_KEY, items);
    }

    /**
     * Sums price times quantity over checked items only, e.g. price 2.5 with quantity 3 adds 7.5.
     */
    public float countPrice() {
        float total_price = 0;
        for (CartItem item : items.values()) {
            if (item.is_checked())
                total_price += item.getToy().getPrice() * item.getQuantity();
        }
        return total_price;
    }
}
