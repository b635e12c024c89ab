package com.zaltarel.bean;

import java.io.Serializable;

/**
 * The reward a reply may carry; nothing reads its fields.
 */
public class RewardBean implements Serializable {
}
