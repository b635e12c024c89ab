/*
 * Carries one dynamic entry between two users: who it is from, who it is to, an optional
 * DynamicTarget, a type code, text content and several status codes. Every field is private and
 * reached only through its get/set pair, and the accessor names fix the property names a bean
 * mapper uses. No method checks or derives anything, so values are stored exactly as given.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class DynamicList implements Serializable {
    /**
     * The id is a long, so it can hold values beyond the int range used by the status fields.
     */
    private long udynamic_id;
    /**
     * to_user and from_user are separate User references; setting one never touches the other, and
     * each stays null until it is set.
     */
    private User to_user;
    private User from_user;
    private String create_date;
    private int status;
    private int read_status;
    private DynamicTarget target;
    private int dynamic_type;
    private String dynamic_content;
    /**
     * Kept as an int code like status and read_status; the class attaches no meaning to its values
     * and accepts any int.
     */
    private int user_anonymous_status;

    public int getUser_anonymous_status() {
        return user_anonymous_status;
    }

    public void setUser_anonymous_status(int user_anonymous_status) {
        this.user_anonymous_status = user_anonymous_status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUdynamic_id() {
        return udynamic_id;
    }

    public void setUdynamic_id(long udynamic_id) {
        this.udynamic_id = udynamic_id;
    }

    public int getRead_status() {
        return read_status;
    }

    public void setRead_status(int read_status) {
        this.read_status = read_status;
    }

    public DynamicTarget getTarget() {
        return target;
    }

    public void setTarget(DynamicTarget target) {
        this.target = target;
    }

    public User getTo_user() {
        return to_user;
    }

    public void setTo_user(User to_user) {
        this.to_user = to_user;
    }

    public User getFrom_user() {
        return from_user;
    }

    public void setFrom_user(User from_user) {
        this.from_user = from_user;
    }

    public int getDynamic_type() {
        return dynamic_type;
    }

    public void setDynamic_type(int dynamic_type) {
        this.dynamic_type = dynamic_type;
    }

    public String getDynamic_content() {
        return dynamic_content;
    }

    public void setDynamic_content(String dynamic_content) {
        this.dynamic_content = dynamic_content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }
}
