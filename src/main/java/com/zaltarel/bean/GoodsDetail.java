/*
 * Plain holder of one coin shop item in full: a title, a float price and an int exchange_price, a
 * rank limit, stock, a photo list and the description as TextImage blocks. It has getters and
 * setters only.
 */
package com.zaltarel.bean;

import java.util.List;

/**
 * A coin shop item in full: price is the shop price, exchange_price the coins it costs.
 */
public class GoodsDetail {
    private String title;
    /**
     * The two prices have different types: price is a float and may have a fraction, while
     * exchange_price counts whole coins.
     */
    private float price;
    private int exchange_price;
    /**
     * rank_limit is a bare int; nothing in this class compares it with a user's level or with
     * LevelBean.rank.
     */
    private int rank_limit;
    /**
     * stock is not guarded, so a zero or negative value is stored as given.
     */
    private int stock;
    private List<Image> photos;
    /**
     * html_content holds an ordered list of TextImage blocks, not a single string.
     */
    private List<TextImage> html_content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getExchange_price() {
        return exchange_price;
    }

    public void setExchange_price(int exchange_price) {
        this.exchange_price = exchange_price;
    }

    public int getRank_limit() {
        return rank_limit;
    }

    public void setRank_limit(int rank_limit) {
        this.rank_limit = rank_limit;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public List<Image> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Image> photos) {
        this.photos = photos;
    }

    public List<TextImage> getHtml_content() {
        return html_content;
    }

    public void setHtml_content(List<TextImage> html_content) {
        this.html_content = html_content;
    }
}
