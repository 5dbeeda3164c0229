/*
 * Shared constants: a base URL for the device feed, a bundle key for passing a device id, and a
 * maximum signal value.
 */
package com.normevia.windcrane.common;

public class Constants {
	public static final String BASE_SEARCH_DEVICE_URL = "http://user.devicefeed.example/json_feed/";
	
	/* Bundle keys */
	public static final String BUNDLE_DEVICE_ID = "DeviceId";
	
	/* Maximum signal value */
	public static final float MAX_SIGNAL = 61.0f;
}
