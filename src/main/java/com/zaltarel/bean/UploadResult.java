package com.zaltarel.bean;

/**
 * One uploaded image: the file name it was sent under and the id the server gave it.
 */
public class UploadResult {
    private String file_name;
    private long image_id;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public long getImage_id() {
        return image_id;
    }

    public void setImage_id(long image_id) {
        this.image_id = image_id;
    }
}
