package com.zaltarel.bean;

import java.io.Serializable;

/**
 * The category of a circle; nothing reads its fields.
 */
public class Category implements Serializable {
}
