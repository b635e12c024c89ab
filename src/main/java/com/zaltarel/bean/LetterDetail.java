/*
 * Holds one message between two users: sender and receiver as User objects, a send date string,
 * content as a TextImage, and a status value for each side. Each field has a plain get/set pair
 * and nothing is validated or computed, so whoever fills the object is responsible for keeping its
 * values consistent.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class LetterDetail implements Serializable {
    private long message_id;
    private User from_user;
    /**
     * from_status is a String while to_status is an int, so the two sides' statuses cannot be
     * compared directly without a conversion.
     */
    private String from_status;
    private String send_date;
    private TextImage message_content;
    private int to_status;
    private int read_status;

    /**
     * Declared after the other fields; its position in the class body does not affect how it is
     * read or written.
     */
    private User to_user;

    public User getTo_user() {
        return to_user;
    }

    public void setTo_user(User to_user) {
        this.to_user = to_user;
    }

    public int getRead_status() {
        return read_status;
    }

    public void setRead_status(int read_status) {
        this.read_status = read_status;
    }

    public int getTo_status() {
        return to_status;
    }

    public void setTo_status(int to_status) {
        this.to_status = to_status;
    }

    public TextImage getMessage_content() {
        return message_content;
    }

    public void setMessage_content(TextImage message_content) {
        this.message_content = message_content;
    }

    public String getSend_date() {
        return send_date;
    }

    public void setSend_date(String send_date) {
        this.send_date = send_date;
    }

    public String getFrom_status() {
        return from_status;
    }

    public void setFrom_status(String from_status) {
        this.from_status = from_status;
    }

    public User getFrom_user() {
        return from_user;
    }

    public void setFrom_user(User from_user) {
        this.from_user = from_user;
    }

    public long getMessage_id() {
        return message_id;
    }

    public void setMessage_id(long message_id) {
        this.message_id = message_id;
    }
}
