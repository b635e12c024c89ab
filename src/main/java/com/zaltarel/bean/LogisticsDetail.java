/*
 * Plain Serializable holder of one parcel step: a context text and a time kept as a String, with
 * getters and setters only.
 */
package com.zaltarel.bean;

import java.io.Serializable;

/**
 * One step of a parcel's way.
 */
public class LogisticsDetail implements Serializable {
    private String context;
    /**
     * time is not parsed, so ordering steps by time is up to whoever reads them.
     */
    private String time;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
