/*
 * Holds the session attribute key under which the logged-in admin user is stored.
 */
package com.zensanix.menu.common;

public class StaticUtil {
	
	/**
	 * 用户session的key
	 */
	public static final String USER_DATA_KEY = "admin_user_data";
	
}
