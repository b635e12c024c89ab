/*
 * Plain holder of one coin shop item in a list: the int toy_exchange_id, a title, a logo Image, a
 * rank limit, a coin price and stock. It carries some of GoodsDetail's fields plus this id, which
 * GoodsDetail itself lacks.
 */
package com.zaltarel.bean;

/**
 * A coin shop item; toy_exchange_id opens its detail.
 */
public class GoodsList {
    /**
     * toy_exchange_id is an int; if it is never set it reads 0.
     */
    private int toy_exchange_id;
    private String title;
    private Image logo;
    private int rank_limit;
    /**
     * exchange_price counts whole coins and has the same int type as GoodsDetail's exchange_price.
     */
    private int exchange_price;
    /**
     * stock is stored as given, so a reader has to handle a value of 0 itself.
     */
    private int stock;

    public int getToy_exchange_id() {
        return toy_exchange_id;
    }

    public void setToy_exchange_id(int toy_exchange_id) {
        this.toy_exchange_id = toy_exchange_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Image getLogo() {
        return logo;
    }

    public void setLogo(Image logo) {
        this.logo = logo;
    }

    public int getRank_limit() {
        return rank_limit;
    }

    public void setRank_limit(int rank_limit) {
        this.rank_limit = rank_limit;
    }

    public int getExchange_price() {
        return exchange_price;
    }

    public void setExchange_price(int exchange_price) {
        this.exchange_price = exchange_price;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }
}
