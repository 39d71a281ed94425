/*
 * Holds the app's JPush message permission name as a string constant.
 */
package com.dravavia.app.wehire_personal;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.dravavia.app.wehire_personal.permission.JPUSH_MESSAGE";
	}
}
