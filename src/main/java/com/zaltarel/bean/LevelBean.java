/*
 * Plain holder of one level: its rank and the lowest and highest experience counts of its range,
 * with getters and setters only.
 */
package com.zaltarel.bean;

/**
 * The experience range of one level.
 */
public class LevelBean {
    private int rank;
    /**
     * Nothing here checks that min_quantity is at most max_quantity, or that the ranges of
     * neighbouring levels meet.
     */
    private int min_quantity;
    private int max_quantity;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getMin_quantity() {
        return min_quantity;
    }

    public void setMin_quantity(int min_quantity) {
        this.min_quantity = min_quantity;
    }

    public int getMax_quantity() {
        return max_quantity;
    }

    public void setMax_quantity(int max_quantity) {
        this.max_quantity = max_quantity;
    }
}
