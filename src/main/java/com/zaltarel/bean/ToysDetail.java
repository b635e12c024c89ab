/*
 * Holds the full detail of one toy: id, title, price, logo and page URL; a list of TextImage
 * content blocks and a list of photo Images; counts for access, collection, stock and three kinds
 * of post; plus a sale type and a collect flag. Each property is a private field with a getter and
 * setter. The list getters return the stored lists themselves, so changes made through them reach
 * this object.
 */
package com.zaltarel.bean;

import java.io.Serializable;
import java.util.List;

public class ToysDetail implements Serializable {

    private int toy_id;
    private String title;
    private int access_count;
    private String pageurl;
    private float price;
    /**
     * The content is held as a list of TextImage blocks in list order, not as a single string.
     */
    private List<TextImage> html_content;
    private List<Image> photos;
    /**
     * is_collect_toy is an int, not a boolean, and the class accepts any value for it.
     */
    private int is_collect_toy;
    private int sale_type;
    /**
     * The video, xg and cp post counts are stored separately, and no total is derived from them.
     */
    private int video_post_count;
    private int xg_post_count;
    private int cp_post_count;
    private Image logo;
    private int collection_count;

    /**
     * The stock accessors appear before the field they use, which Java allows.
     */
    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     * stock is an int that defaults to 0, so a stock that was never set looks the same as an empty
     * one.
     */
    private int stock;

    public Image getLogo() {
        return logo;
    }

    public void setLogo(Image logo) {
        this.logo = logo;
    }

    public int getCollection_count() {
        return collection_count;
    }

    public void setCollection_count(int collection_count) {
        this.collection_count = collection_count;
    }

    public int getXg_post_count() {
        return xg_post_count;
    }

    public void setXg_post_count(int xg_post_count) {
        this.xg_post_count = xg_post_count;
    }

    public int getCp_post_count() {
        return cp_post_count;
    }

    public void setCp_post_count(int cp_post_count) {
        this.cp_post_count = cp_post_count;
    }

    public int getSale_type() {
        return sale_type;
    }

    public void setSale_type(int sale_type) {
        this.sale_type = sale_type;
    }



    public int getAccess_count() {
        return access_count;
    }

    public void setAccess_count(int access_count) {
        this.access_count = access_count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_collect_toy() {
        return is_collect_toy;
    }

    public void setIs_collect_toy(int is_collect_toy) {
        this.is_collect_toy = is_collect_toy;
    }

    public List<TextImage> getHtml_content() {
        return html_content;
    }

    public void setHtml_content(List<TextImage> html_content) {
        this.html_content = html_content;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public List<Image> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Image> photos) {
        this.photos = photos;
    }

    public String getPageurl() {
        return pageurl;
    }

    public void setPageurl(String pageurl) {
        this.pageurl = pageurl;
    }

    public int getVideo_post_count() {
        return video_post_count;
    }

    public void setVideo_post_count(int video_post_count) {
        this.video_post_count = video_post_count;
    }

    public int getToy_id() {
        return toy_id;
    }

    public void setToy_id(int toy_id) {
        this.toy_id = toy_id;
    }




}
