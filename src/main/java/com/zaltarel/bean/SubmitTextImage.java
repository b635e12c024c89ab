package com.zaltarel.bean;

/**
 * One block of a post being published: type 1 is an image whose text holds the local path
 * until the upload gives its image_id.
 */
public class SubmitTextImage {
    private int type;
    private String text;
    private long image_id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getImage_id() {
        return image_id;
    }

    public void setImage_id(long image_id) {
        this.image_id = image_id;
    }
}
