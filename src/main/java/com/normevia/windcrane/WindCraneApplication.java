/*
 * Initialises the shared RequestManager with this application when the process starts, before any
 * activity sends requests.
 */
package com.normevia.windcrane;

import android.app.Application;

import com.quanetor.jo.network.RequestManager;

public class WindCraneApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		RequestManager.init(this);
		
	}

}
