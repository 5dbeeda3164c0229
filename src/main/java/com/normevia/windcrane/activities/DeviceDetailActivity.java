/*
 * Shows a device's page in a WebView, using a URL built from the device id passed in the starting
 * intent, and offers that URL through the system share chooser. Each resume reloads the page and
 * sets the shared AppManager.mIsDetailPage flag, which onPause clears, so the flag is true only
 * while this screen is in front. MyWebViewClient keeps navigation inside the WebView and hides it
 * behind a progress bar until a load finishes with no redirect pending.
 */
package com.normevia.windcrane.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.normevia.windcrane.R;
import com.normevia.windcrane.common.AppManager;
import com.normevia.windcrane.common.Constants;

public class DeviceDetailActivity extends Activity implements View.OnClickListener {
	
	private WebView mDeviceWebView;
	private ProgressBar mProgressBar;
	/**
	 * loadingFinished and redirect track whether the current navigation chain has settled; only
	 * MyWebViewClient changes them.
	 */
	private boolean loadingFinished = true;
	private boolean redirect = false;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail);
		
		mProgressBar = findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);
		
		mDeviceWebView = findViewById(R.id.webView_device);
		mDeviceWebView.getSettings().setJavaScriptEnabled(true);
		mDeviceWebView.setWebChromeClient(new WebChromeClient() {
		    public void onProgressChanged(WebView view, int progress) {
		        // WebView reports 0-100 while Activity.setProgress takes 0-10000, hence the factor
		        // of 100.
		        setProgress(progress * 100);
		    }
		});
		mDeviceWebView.setWebViewClient(new MyWebViewClient());
		
		findViewById(R.id.view_back).setOnClickListener(this);
		findViewById(R.id.view_share).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The intent must carry BUNDLE_DEVICE_ID in its extras. The URL is kept in a field so
		// onClick shares the page now shown.
		String strDeviceId = getIntent().getExtras().getString(Constants.BUNDLE_DEVICE_ID);
		
		url = "http://user.devicefeed.example/display/" + strDeviceId;
		
		mDeviceWebView.loadUrl(url);
		
		AppManager.mIsDetailPage = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		AppManager.mIsDetailPage = false;
	}

	private class MyWebViewClient extends WebViewClient {

		@Override	
		public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
		    
			// A new URL arriving before the previous load finished counts as a redirect, so
			// onPageFinished keeps the page hidden for that intermediate load.
			if (!loadingFinished) {
		        redirect = true;
		    }
		    loadingFinished = false;
		    mDeviceWebView.loadUrl(urlNewString);
		    
		    return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    super.onPageStarted(view, url, favicon);
		    
		    loadingFinished = false;
		    mDeviceWebView.setVisibility(View.INVISIBLE);
		    mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
		    if(!redirect){
		        loadingFinished = true;
		    }
		    
		    // The first finish after a redirect only clears the flag; the page appears on the next
		    // finish that has no redirect pending.
		    if(loadingFinished && !redirect){
		    	// all redirects are done: show the page
		        mDeviceWebView.setVisibility(View.VISIBLE);
		        mProgressBar.setVisibility(View.INVISIBLE);
		    } else {
		    	// reset the redirect
		        redirect = false;
		    }
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_back:
			finish();
			break;
		case R.id.view_share:
			String share = url + "\n" + "Check out this site";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, share);
			intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this site!");
			startActivity(Intent.createChooser(intent, "Share"));
			break;
		}
	}

}
