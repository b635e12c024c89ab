/*
 * Holds one circle record as a mutable bean whose fields are each read and written through a
 * get/set pair, with an Image logo and a Category nested as objects. Jackson derives JSON property
 * names from the accessor names, so getCircle_id and setCircle_id bind the key circle_id, and
 * renaming an accessor changes the key it binds. No accessor checks or computes anything, so
 * values come back exactly as they were set.
 */
package com.zaltarel.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Tells Jackson to skip JSON keys that have no matching property instead of failing, so extra
 * fields in a payload do not stop a circle from being read.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Circle implements Serializable {

    /**
     * Numeric fields default to 0 and reference fields to null when nothing sets them, so a count
     * of 0 cannot be told apart from a count that was never supplied.
     */
    private int circle_id;
    private String name;
    private Image logo;
    private String circle_colour;
    private String description;
    private String slogan;
    private String create_date;
    private int post_count;
    private int heat;
    private int title_visible_status;

    public int getTitle_visible_status() {
        return title_visible_status;
    }

    public void setTitle_visible_status(int title_visible_status) {
        this.title_visible_status = title_visible_status;
    }

    /**
     * The category is held as a whole nested object rather than an id, and it stays null until
     * setCategory is called.
     */
    private Category category;
    private int is_follow_circle;
    private int followed_user_count;

    public int getNew_post_count() {
        return new_post_count;
    }

    /**
     * This field is declared after its getter; field order in the class body changes neither
     * access nor binding.
     */
    private int new_post_count;


    public void setNew_post_count(int new_post_count) {
        this.new_post_count = new_post_count;
    }

    public String getCircle_colour() {
        return circle_colour;
    }

    public void setCircle_colour(String circle_colour) {
        this.circle_colour = circle_colour;
    }

    public Image getLogo() {
        return logo;
    }

    public void setLogo(Image logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public void setCircle_id(int circle_id) {
        this.circle_id = circle_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFollowed_user_count() {
        return followed_user_count;
    }

    public void setFollowed_user_count(int followed_user_count) {
        this.followed_user_count = followed_user_count;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getPost_count() {
        return post_count;
    }

    public void setPost_count(int post_count) {
        this.post_count = post_count;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getIs_follow_circle() {
        return is_follow_circle;
    }

    public void setIs_follow_circle(int is_follow_circle) {
        this.is_follow_circle = is_follow_circle;
    }
}
