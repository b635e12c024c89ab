/*
 * Plain data holder for one chat message row, persisted through the ChatDetailDao that DBHelper
 * uses. DBHelper loads rows by id, skips incoming messages already stored by msg_id with
 * send_status 0, and pages a conversation selected by target_id and user_id in msg_id order. All
 * fields are boxed types, so any of them may be null when unset.
 */
package com.zaltarel.blue.db;

public class ChatDetail {

    /**
     * Row key read by chatDetailDao.load in findChatByPrimaryKey; also the tie-breaker after
     * msg_id when findChatList sorts.
     */
    private Long id;

    /**
     * Together with user_id, selects one conversation for findChatList and deleteChatList.
     */
    private Integer target_id;

    private Integer user_id;

    private String face;

    /**
     * Used for both duplicate checks and paging: with a positive cursor, findChatList returns only
     * rows whose msg_id is smaller.
     */
    private Long msg_id;

    /**
     * Held as text; list ordering relies on msg_id and id instead of this field.
     */
    private String create_date;

    /**
     * isChatExists matches only rows whose value here is 0, so a stored row with another status
     * does not stop a fetched message with the same msg_id from being inserted.
     */
    private Integer send_status;

    private Integer action_type;

    private Integer msg_type;

    private String text;

    private String url;

    private String video_url;

    private Integer width;

    private Integer height;

    private Integer redirect;

    private Long resource_id;

    public ChatDetail() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public ChatDetail(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order; neighbouring Integer and String parameters can be swapped
     * without a compile error, so callers must keep the order exact.
     */
    public ChatDetail(Long id, Integer target_id, Integer user_id, String face,
                      Long msg_id, String create_date, Integer send_status, Integer action_type,
                      Integer msg_type, String text, String url, String video_url,
                      Integer width, Integer height, Integer redirect, Long resource_id) {
        this.id = id;
        this.target_id = target_id;
        this.user_id = user_id;
        this.face = face;
        this.msg_id = msg_id;
        this.create_date = create_date;
        this.send_status = send_status;
        this.action_type = action_type;
        this.msg_type = msg_type;
        this.text = text;
        this.url = url;
        this.video_url = video_url;
        this.width = width;
        this.height = height;
        this.redirect = redirect;
        this.resource_id = resource_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTarget_id() {
        return target_id;
    }

    public void setTarget_id(Integer target_id) {
        this.target_id = target_id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    /**
     * addChatList passes this to isChatExists, which takes a primitive long, so a null value
     * throws NullPointerException on unboxing.
     */
    public Long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(Long msg_id) {
        this.msg_id = msg_id;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public Integer getSend_status() {
        return send_status;
    }

    public void setSend_status(Integer send_status) {
        this.send_status = send_status;
    }

    public Integer getAction_type() {
        return action_type;
    }

    public void setAction_type(Integer action_type) {
        this.action_type = action_type;
    }

    public Integer getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(Integer msg_type) {
        this.msg_type = msg_type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getRedirect() {
        return redirect;
    }

    public void setRedirect(Integer redirect) {
        this.redirect = redirect;
    }

    public Long getResource_id() {
        return resource_id;
    }

    public void setResource_id(Long resource_id) {
        this.resource_id = resource_id;
    }

}
