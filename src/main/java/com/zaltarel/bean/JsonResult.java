package com.zaltarel.bean;

/**
 * The reply envelope with its payload in extra (a SingleBean or a ListBean).
 */
public class JsonResult<T> extends BaseResult {
    private T extra;

    public T getExtra() {
        return extra;
    }

    public void setExtra(T extra) {
        this.extra = extra;
    }
}
