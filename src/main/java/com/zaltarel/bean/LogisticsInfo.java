/*
 * Groups shipping information: a logistics name and a tracking number as strings, a logo Image,
 * and a list of LogisticsDetail entries.
 */
package com.zaltarel.bean;

import java.io.Serializable;
import java.util.List;

public class LogisticsInfo implements Serializable {
    private String logistics_name;
    private String logistics_number;
    /**
     * The getter returns the stored list itself, so changes made through it reach this object; the
     * field is null until it is set.
     */
    private List<LogisticsDetail> logistics_detail;
    private Image logo;

    public String getLogistics_name() {
        return logistics_name;
    }

    public void setLogistics_name(String logistics_name) {
        this.logistics_name = logistics_name;
    }

    public List<LogisticsDetail> getLogistics_detail() {
        return logistics_detail;
    }

    public void setLogistics_detail(List<LogisticsDetail> logistics_detail) {
        this.logistics_detail = logistics_detail;
    }

    public Image getLogo() {
        return logo;
    }

    public void setLogo(Image logo) {
        this.logo = logo;
    }

    public String getLogistics_number() {
        return logistics_number;
    }

    public void setLogistics_number(String logistics_number) {
        this.logistics_number = logistics_number;
    }
}
