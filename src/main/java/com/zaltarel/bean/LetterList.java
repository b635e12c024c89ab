/*
 * Holds one row of a conversation list: the dialogue id, the other party as both an id and a User
 * object, the last message's id, text and time, an unread count, an owner id and a status. The
 * getters and setters only store and return values, so nothing keeps target_id in step with
 * target, or last_message in step with last_message_id; whoever fills the object must set each
 * pair together.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class LetterList implements Serializable {
    private String last_message;
    /**
     * A plain int set by the caller; it is not counted from any other field here.
     */
    private int unread_count;
    private int target_id;
    /**
     * dialogue_id and last_message_id are longs, while target_id and owner_id are ints.
     */
    private long dialogue_id;
    private long last_message_id;
    private User target;
    private String create_date;
    private String last_message_time;
    private int owner_id;
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLast_message_time() {
        return last_message_time;
    }

    public void setLast_message_time(String last_message_time) {
        this.last_message_time = last_message_time;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public User getTarget() {
        return target;
    }

    public void setTarget(User target) {
        this.target = target;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public String getLast_message() {
        return last_message;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public int getTarget_id() {
        return target_id;
    }

    public void setTarget_id(int target_id) {
        this.target_id = target_id;
    }

    public long getDialogue_id() {
        return dialogue_id;
    }

    public void setDialogue_id(long dialogue_id) {
        this.dialogue_id = dialogue_id;
    }

    public long getLast_message_id() {
        return last_message_id;
    }

    public void setLast_message_id(long last_message_id) {
        this.last_message_id = last_message_id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }
}
