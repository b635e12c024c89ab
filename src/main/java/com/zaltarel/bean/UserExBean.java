package com.zaltarel.bean;

/**
 * The logged-in user's level, coins and experience.
 */
public class UserExBean {
    private int rank;
    private int coin;
    private int experience;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }
}
