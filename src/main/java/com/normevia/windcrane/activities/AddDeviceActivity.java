/*
 * Lets the user look up a device by IMEI and, after a successful lookup, save it to the local
 * database. The search button or the Enter key sends a JSON request through RequestManager and
 * shows a progress dialog. The success listener parses the reply, fills the info panel and builds
 * a DeviceTable in mNewDevice. The error listener and any JSON parse failure clear it, so Add only
 * stores the result of the last successful search. A touch listener on every non-input view hides
 * the soft keyboard.
 */
package com.normevia.windcrane.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.quanetor.jo.network.JSONRequest;
import com.quanetor.jo.network.RequestManager;
import com.quanetor.jo.widget.dialog.ExAlertDlg;
import com.normevia.windcrane.R;
import com.normevia.windcrane.base.BaseFragmentActivity;
import com.normevia.windcrane.common.Constants;
import com.normevia.windcrane.db.DatabaseHelper;
import com.normevia.windcrane.infos.DeviceTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText mEditIMEI;
	
	private View mLayoutDeviceInfo;

	private TextView mTextSiteName;
	private TextView mTextDeviceName;
	private TextView mTextStatus;
	private TextView mTextSignalStrength;
	private TextView mTextLastUpdate;
	
	private ImageView mImageSignalStrength;
	
	private View mTextAddDevice;
	private View mTextFailed;
	
	/**
	 * Device built from the last successful search. It is null until then and after any failed
	 * search, and addDevice reads it to decide whether there is anything to store.
	 */
	private DeviceTable mNewDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		
		mEditIMEI = findViewById(R.id.et_imei);
		
		mLayoutDeviceInfo = findViewById(R.id.layout_dev_info);
		
		mTextSiteName = findViewById(R.id.tv_site_name);
		mTextDeviceName = findViewById(R.id.tv_device_name);
		mTextStatus = findViewById(R.id.tv_status);
		mTextSignalStrength = findViewById(R.id.tv_signal_strength);
		mTextLastUpdate = findViewById(R.id.tv_last_update);
		
		mImageSignalStrength = findViewById(R.id.iv_signal_strength);
		
		mTextAddDevice = findViewById(R.id.tv_add_device);
		mTextFailed = findViewById(R.id.tv_failed);
		
		findViewById(R.id.view_back).setOnClickListener(this);
		findViewById(R.id.tv_search_device).setOnClickListener(this);
		mTextAddDevice.setOnClickListener(this);
		
		// Enter in the IMEI field runs the same search as the search button.
		mEditIMEI.setOnKeyListener(mOnKeyListener);
		
		// Walks the whole layout from its root so that a touch anywhere outside the input field
		// dismisses the keyboard.
		onClickOutsideEditText(findViewById(R.id.layout_root));
		
		mNewDevice = null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_back:
			finish();
			break;
		case R.id.tv_search_device:
			searchDevice();
			break;
		case R.id.tv_add_device:
			addDevice();
			break;
		}
	}
	
	/**
	 * Stores the searched device and reports the result: DatabaseHelper.addDevice returning 1
	 * means it was inserted, 0 means it already exists, and any other value shows a generic
	 * failure dialog. While mNewDevice is null, the user is asked to search first.
	 */
	private void addDevice() {
		if (mNewDevice != null) {
			DatabaseHelper db = new DatabaseHelper(this);
			int result = db.addDevice(mNewDevice);
			if (result == 1) {
				Toast.makeText(this, this.getResources().getString(R.string.new_device_added), Toast.LENGTH_LONG).show();
			} else if (result == 0) {
				ExAlertDlg.createBuilder(this, getSupportFragmentManager())
				.setDialogTitle("Notification")
				.setMessage("This device already exists.")
				.setOkButtonTitle("OK")
				.setListener(new ExAlertDlg.AlertDlgListener() {

					@Override
					public void onOKButtonClick(ExAlertDlg dlg) {
					}

					@Override
					public void onDismiss(ExAlertDlg dlg, boolean cancel) {
					}
				})
				.show();
			} else {
				ExAlertDlg.createBuilder(this, getSupportFragmentManager())
				.setDialogTitle("Notification")
				.setMessage("Can not add device at this time.")
				.setOkButtonTitle("OK")
				.setListener(new ExAlertDlg.AlertDlgListener() {

					@Override
					public void onOKButtonClick(ExAlertDlg dlg) {
					}

					@Override
					public void onDismiss(ExAlertDlg dlg, boolean cancel) {
					}
				})
				.show();
			}
		} else {
			ExAlertDlg.createBuilder(this, getSupportFragmentManager())
			.setDialogTitle("Notification")
			.setMessage("You have to search device. Please try again.")
			.setOkButtonTitle("OK")
			.setListener(new ExAlertDlg.AlertDlgListener() {

				@Override
				public void onOKButtonClick(ExAlertDlg dlg) {
				}

				@Override
				public void onDismiss(ExAlertDlg dlg, boolean cancel) {
				}
			})
			.show();
		}
	}
	
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
        	boolean handled = false;
        	
            // Handles only the key-down of Enter, so the matching key-up and every other key fall
            // through to the EditText's normal handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN)  {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // hide virtual keyboard
                        InputMethodManager imm = (InputMethodManager) v.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        
                        // search devices
                        searchDevice();
                        
                        // Returning true consumes the Enter press so the field does not also act
                        // on it.
                        handled = true;
                        break;
                    default:
                        break;
                }
            }
            
            return handled;
        }
    };
    
    private void searchDevice() {
    	String strIMEI = mEditIMEI.getText().toString();
    	
    	// An empty field shows a prompt instead of sending a request.
    	if (strIMEI.equals("")) {
    		ExAlertDlg.createBuilder(this, getSupportFragmentManager())
			.setDialogTitle("Notification")
			.setMessage("Please type IMEI number and then try again")
			.setOkButtonTitle("OK")
			.setListener(new ExAlertDlg.AlertDlgListener() {

				@Override
				public void onOKButtonClick(ExAlertDlg dlg) {
				}

				@Override
				public void onDismiss(ExAlertDlg dlg, boolean cancel) {
				}
			})
			.show();
    	} else {
			// The IMEI is appended unchanged to the base search URL. The reply goes to
			// getDevicesListener, which keeps the IMEI to use as the device id, or to
			// errorListener.
			String strUrl = Constants.BASE_SEARCH_DEVICE_URL + strIMEI;
			
	    	JSONRequest jsObjRequest = new JSONRequest(
	    			strUrl,
	    			getDevicesListener(strIMEI), errorListener());
	        
	        RequestManager.addRequest(jsObjRequest, this);
	        // Both listeners dismiss this dialog as their first step, so each finished request
	        // closes it.
	        RequestManager.showProgressDlg(this);
    	}
    }
    
    private Response.Listener<JSONObject> getDevicesListener(final String strIMEI) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	String strSiteName = "";
            	String strDeviceName = "";
            	String strStatus = "";
            	String strSignal = "";
            	String strLastUpd = "";
            	String strMaxA1 = "";
            	String strAvgA1 = "";
            	String strMeasure = "";
            	String strThreshold = "";
            	
            	// Dismissed before parsing so the dialog closes even when the reply turns out
            	// malformed.
            	RequestManager.dismissProgressDlg();
            	
				try {
					// The reply must hold location.name and a location.device object with name,
					// status, signal, updated and a ports array. A missing key throws
					// JSONException and sends control to the failure branch below.
					JSONObject jsLocation = response.getJSONObject("location");

					strSiteName = jsLocation.getString("name");
					JSONObject jsDevice = jsLocation.getJSONObject("device");
					
					strDeviceName = jsDevice.getString("name");
					strStatus = jsDevice.getString("status");
					strSignal = jsDevice.getString("signal");
					strLastUpd = jsDevice.getString("updated");
					
					JSONArray jsPorts = jsDevice.getJSONArray("ports");
					
					JSONObject jsPort;
					// Scans the ports for A1 socket readings, keeping the first value seen for
					// each of threshold, max and avg. The measure comes from whichever port first
					// supplies any of them. One port can fill several; for example, a port whose
					// name contains "max" and whose threshold is not null sets both.
					for (int i=0; i<jsPorts.length(); i++) {
						jsPort = jsPorts.getJSONObject(i);
						
						if (!jsPort.getString("socket").equalsIgnoreCase("A1")) {
							continue;
						}
						
						// A null threshold is skipped so that a later A1 port can still supply
						// one.
						if (strThreshold.equals("") && !jsPort.isNull("threshold")) {
							strThreshold = jsPort.getString("threshold");
							if (strMeasure.equals(""))
								strMeasure = jsPort.getString("measure");
						}
						
						if (strMaxA1.equals("") && jsPort.getString("name").contains("max")) {
							strMaxA1 = jsPort.getString("value");
							if (strMeasure.equals(""))
								strMeasure = jsPort.getString("measure");
						}
						
						if (strAvgA1.equals("") && jsPort.getString("name").contains("avg")) {
							strAvgA1 = jsPort.getString("value");
							if (strMeasure.equals(""))
								strMeasure = jsPort.getString("measure");
						}
						
						// Stops early once all three readings are found; any reading never found
						// stays an empty string.
						if (!strAvgA1.equals("") && !strMaxA1.equals("") && !strThreshold.equals(""))
							break;
					}
					
					int nSignal;
					try {
						// Converts the reported signal as 2x-113 and clamps it to -112..-51. For
						// example, "20" gives -73, "40" gives -33, which clamps to -51, and a
						// non-numeric value falls to -112.
						nSignal = (int) (2 * Double.parseDouble(strSignal) - 113);
						if (nSignal > -51) {
							nSignal = -51;
						} else if (nSignal < -112) {
							nSignal = -112;
						}
					} catch (Exception ex) {
						nSignal = -112;
					}
					
					// The clamped figure replaces the raw value, so both the label and the stored
					// device use it.
					strSignal = Integer.toString(nSignal);
					
					mTextSiteName.setText(strSiteName);
					mTextDeviceName.setText(strDeviceName);
					mTextStatus.setText(strStatus);
					mTextSignalStrength.setText(strSignal + "dBm");
					mTextLastUpdate.setText(strLastUpd);
					
					mTextAddDevice.setVisibility(View.VISIBLE);
					mTextFailed.setVisibility(View.GONE);
					
					if (strStatus.equals("online")) {
						mLayoutDeviceInfo.setBackgroundResource(R.drawable.rect_round_green);

						// Picks the bar icon by descending cut-offs: -73 is not above -73 but is
						// above -80, so it shows signal_2, and -100 or lower shows signal_0. Any
						// status other than online shows the no-signal icon on a red panel
						// instead.
						if (nSignal > -58) {
							mImageSignalStrength.setImageResource(R.drawable.signal_5);
						} else if (nSignal > -65) {
							mImageSignalStrength.setImageResource(R.drawable.signal_4);
						} else if (nSignal > -73) {
							mImageSignalStrength.setImageResource(R.drawable.signal_3);
						} else if (nSignal > -80) {
							mImageSignalStrength.setImageResource(R.drawable.signal_2);
						} else if (nSignal > -100) {
							mImageSignalStrength.setImageResource(R.drawable.signal_1);
						} else {
							mImageSignalStrength.setImageResource(R.drawable.signal_0);
						}
					} else {
						mLayoutDeviceInfo.setBackgroundResource(R.drawable.rect_round_red);

						mImageSignalStrength.setImageResource(R.drawable.no_signal);
					}
					
					// Favorite starts at 0 for a newly found device.
					mNewDevice = new DeviceTable();
					mNewDevice.setDeviceId(strIMEI);
					mNewDevice.setSiteName(strSiteName);
					mNewDevice.setDeviceName(strDeviceName);
					mNewDevice.setStatus(strStatus);
					mNewDevice.setSignal(strSignal);
					mNewDevice.setMaxA1(strMaxA1);
					mNewDevice.setAvgA1(strAvgA1);
					mNewDevice.setMeasure(strMeasure);
					mNewDevice.setThreshold(strThreshold);
					mNewDevice.setFavorite(0);
					
					// The device type is set only when all three A1 readings parse as numbers and
					// max reaches the threshold: type 1 if avg also reaches it, type 2 if not.
					// With threshold 10, max 12 and avg 8, the type is 2. Otherwise setDeviceType
					// is not called here, and a parse failure is passed over without notice.
					try {
						double maxValue = Double.parseDouble(strMaxA1);
						double avgValue = Double.parseDouble(strAvgA1);
						double thresholdValue = Double.parseDouble(strThreshold);
						
						if (maxValue >= thresholdValue) {
							if (avgValue >= thresholdValue) {
								mNewDevice.setDeviceType(1);
							} else {
								mNewDevice.setDeviceType(2);
							}
						}
					} catch (Exception ex) {
					}
				} catch (JSONException e) {
					// A malformed reply hides Add, shows the failure text and clears the device so
					// that an earlier result cannot be stored.
					e.printStackTrace();

					mTextAddDevice.setVisibility(View.GONE);
					mTextFailed.setVisibility(View.VISIBLE);
					
					mNewDevice = null;
				}
            }
        };
    }
	
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
			public void onErrorResponse(VolleyError error) {

                // Any request error is handled like a malformed reply: the progress dialog closes,
                // Add is swapped for the failure text and the previous device is dropped.
                RequestManager.dismissProgressDlg();

                mTextAddDevice.setVisibility(View.GONE);
				mTextFailed.setVisibility(View.VISIBLE);
				
                if (error instanceof TimeoutError) {
                } else if (error instanceof NoConnectionError) {                	
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {
                }
                
                mNewDevice = null;
            }
        };
    }
    
    @SuppressLint("ClickableViewAccessibility")
    public void onClickOutsideEditText(View v) {
        if ((v instanceof EditText || v instanceof SearchView)) {
        } else {
            v.setOnTouchListener(new View.OnTouchListener() {
    			
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {    				
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    				// Returning false leaves the touch unconsumed, so normal clicks and scrolling
    				// on the view still happen.
    				return false;
    			}
    		});
        }

        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                onClickOutsideEditText(innerView);
            }
        }
    }
}
