/*
 * Extends BaseResult with one wealth field that holds a RewardBean, next to whatever BaseResult
 * already carries.
 */
package com.zaltarel.bean;

import java.io.Serializable;

public class BaseResultWithReward extends BaseResult implements Serializable {
    private RewardBean wealth;

    public RewardBean getWealth() {
        return wealth;
    }

    public void setWealth(RewardBean wealth) {
        this.wealth = wealth;
    }
}
