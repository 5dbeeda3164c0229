/*
 * Holds a single static, mutable flag that starts false and that any class can read or change.
 */
package com.normevia.windcrane.common;

public class AppManager {
	public static boolean mIsDetailPage = false;
}
