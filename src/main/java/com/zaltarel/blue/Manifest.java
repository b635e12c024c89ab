/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.zaltarel.blue;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.zaltarel.blue.permission.JPUSH_MESSAGE";
	}
}
