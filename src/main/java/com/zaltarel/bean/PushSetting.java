/*
 * Stores five push-notification switches as int values, one each for system, comment, like, follow
 * and letter messages.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class PushSetting implements Serializable {
    /**
     * Each switch is an int rather than a boolean; the boolean constructor writes only 1 or 0, but
     * the setters accept any int.
     */
    private int system_message;
    private int comment_message;
    private int like_message;
    private int follow_message;
    private int letter_message;

    /**
     * Leaves every switch at 0, and lets a bean mapper create an empty instance before it calls
     * the setters.
     */
    public PushSetting() {

    }

    /**
     * Maps each flag to 1 when true and 0 when false; for example, (true, false, true, true,
     * false) gives system 1, comment 0, like 1, follow 1 and letter 0. Argument order matters,
     * because all five parameters are booleans and a swapped pair would still compile.
     */
    public PushSetting(boolean isSystem, boolean isComment, boolean isLike, boolean isFollow, boolean isLetter) {
        this.system_message = isSystem ? 1 : 0;
        this.comment_message = isComment ? 1 : 0;
        this.like_message = isLike ? 1 : 0;
        this.follow_message = isFollow ? 1 : 0;
        this.letter_message = isLetter ? 1 : 0;
    }


    public int getFollow_message() {
        return follow_message;
    }

    public void setFollow_message(int follow_message) {
        this.follow_message = follow_message;
    }

    public int getLetter_message() {
        return letter_message;
    }

    public void setLetter_message(int letter_message) {
        this.letter_message = letter_message;
    }

    public int getSystem_message() {
        return system_message;
    }

    public void setSystem_message(int system_message) {
        this.system_message = system_message;
    }

    public int getComment_message() {
        return comment_message;
    }

    public void setComment_message(int comment_message) {
        this.comment_message = comment_message;
    }

    public int getLike_message() {
        return like_message;
    }

    public void setLike_message(int like_message) {
        this.like_message = like_message;
    }
}
