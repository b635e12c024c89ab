/*
 * Plain holder of one toy brand: an int id, a title, a logo Image and a single pinyin char that
 * serves as its index letter.
 */
package com.zaltarel.bean;

/**
 * A toy brand; brands of the same pinyin initial form one index group.
 */
public class ToysBrand {
    private int brand_id;
    private String title;
    private Image logo;
    private char pinyin;

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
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

    public char getPinyin() {
        return pinyin;
    }

    public void setPinyin(char pinyin) {
        this.pinyin = pinyin;
    }
}
