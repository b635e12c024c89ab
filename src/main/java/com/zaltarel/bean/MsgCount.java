/*
 * Summarises one message channel: the target User, an int type code, the id, text and date of the
 * last message, and an unread count.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class MsgCount implements Serializable {
    private User msg_target;
    /**
     * msg_type is an unchecked int; the class stores whatever value it is given.
     */
    private int msg_type;
    /**
     * The last message id is an int here, unlike the long message ids in LetterDetail and
     * LetterList.
     */
    private int msg_last_id;
    private String msg_last_content;
    private String msg_last_date;
    /**
     * Stored as given, so nothing prevents a negative count.
     */
    private int msg_unread_count;

    public User getMsg_target() {
        return msg_target;
    }

    public void setMsg_target(User msg_target) {
        this.msg_target = msg_target;
    }

    public int getMsg_last_id() {
        return msg_last_id;
    }

    public void setMsg_last_id(int msg_last_id) {
        this.msg_last_id = msg_last_id;
    }

    public String getMsg_last_content() {
        return msg_last_content;
    }

    public void setMsg_last_content(String msg_last_content) {
        this.msg_last_content = msg_last_content;
    }

    public String getMsg_last_date() {
        return msg_last_date;
    }

    public void setMsg_last_date(String msg_last_date) {
        this.msg_last_date = msg_last_date;
    }

    public int getMsg_unread_count() {
        return msg_unread_count;
    }

    public void setMsg_unread_count(int msg_unread_count) {
        this.msg_unread_count = msg_unread_count;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }
}
