/*
 * Imports a batch of devices from identifiers typed into a text field. The text is split into
 * tokens, and each token is fetched in turn from a JSON feed, parsed into a DeviceTable row and
 * stored in the local database. Requests run one at a time: searchDevice sends the request for
 * position pos, and the success listener stores the row and then calls searchDevice for the next
 * position, closing the activity after the last one. The shared mDeviceList array holds the tokens
 * for the whole chain and is set before searchDevice(0). Any parse or request error ends the
 * chain, and some of them show a dialog.
 */
package com.normevia.windcrane.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SearchView;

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
import com.normevia.windcrane.db.DatabaseHelper;
import com.normevia.windcrane.infos.DeviceTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Tokens from the latest import, indexed by the pos passed through searchDevice and both
     * listeners; null until the first non-empty import.
     */
    private String[] mDeviceList = null;
    private EditText mEditDeviceList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        mEditDeviceList = findViewById(R.id.et_device_list);
        findViewById(R.id.view_back).setOnClickListener(this);
        findViewById(R.id.tv_import).setOnClickListener(this);

        // Walks the whole view tree from the root, so touching anywhere outside a text field hides
        // the soft keyboard.
        onClickOutsideEditText(findViewById(R.id.layout_root));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                finish();
                break;
            case R.id.tv_import:
                onImport();
                break;
        }
    }

    private void onImport() {
        String devices = mEditDeviceList.getText().toString();
        // Only the exact empty string is rejected; text made only of spaces passes, trims to
        // nothing and splits into a single empty token, which is then requested as is.
        if (devices.equals("")) {
            ExAlertDlg.createBuilder(this, getSupportFragmentManager())
                    .setDialogTitle("Notification")
                    .setMessage("Please type IMEI number and then try again")
                    .setOkButtonTitle("OK")
                    .setListener(new ExAlertDlg.AlertDlgListener() {
                        @Override
                        public void onOKButtonClick(ExAlertDlg dlg) {

                        }

                        @Override
                        public void onDismiss(ExAlertDlg dlg, boolean isCancel) {

                        }
                    }).show();
        } else {
            // Newlines and commas become spaces, then six passes turn double spaces into single
            // ones, each pass roughly halving a run, so "a,\nb" becomes "a  b", then "a b", giving
            // ["a", "b"]; a run of more than 64 spaces still leaves a double space and so an empty
            // token.
            mDeviceList = devices.replaceAll("\n", " ").replaceAll(",", " ")
                    .replaceAll("  ", " ").replaceAll("  ", " ").replaceAll("  ", " ")
                    .replaceAll("  ", " ").replaceAll("  ", " ").replaceAll("  ", " ").trim().split(" ");
            // Starts the chain at the first token; every later token is requested from the success
            // listener.
            searchDevice(0);
        }
    }

    private void searchDevice(int pos) {
        String imei = mDeviceList[pos];
        int favorite = 0;
        // a trailing '*' marks the device as favorite
        if (imei.contains("*")) {
            // contains finds a star anywhere, but only the last character is cut, so "12*" becomes
            // "12" with favorite 1.
            imei = imei.substring(0, imei.length() - 1);
            favorite = 1;
        }

        String url = "http://user.sensorhub.example/json_feed/" + imei;
        JSONRequest jsObjRequest = new JSONRequest(url,
                getDevicesListener(pos, imei, favorite), errorListener(pos));
        // A progress dialog is shown per request, and each listener dismisses it before doing
        // anything else.
        RequestManager.addRequest(jsObjRequest, this);
        RequestManager.showProgressDlg(this);
    }

    private Response.Listener<JSONObject> getDevicesListener(final int pos, final String imei, final int favorite) {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                RequestManager.dismissProgressDlg();
                try {
                    // A missing key here or below throws JSONException, which skips storing this
                    // device and shows the invalid-IMEI dialog, ending the chain at this token.
                    JSONObject location = response.getJSONObject("location");
                    String siteName = location.getString("name");
                    JSONObject device = location.getJSONObject("device");
                    String deviceName = device.getString("name");
                    String status = device.getString("status");
                    String signal = device.getString("signal");
                    // required field; throws if missing
                    device.getString("updated");
                    JSONArray ports = device.getJSONArray("ports");
                    String measure = "";
                    String avgA1 = "";
                    String maxA1 = "";
                    String threshold = "";
                    // Among ports whose socket is A1 (any case), keeps the first non-null
                    // threshold, the first value from a name containing "max" and the first from a
                    // name containing "avg"; measure comes from whichever of these matched first,
                    // and the loop stops once all three are filled.
                    for (int i = 0; i < ports.length(); i++) {
                        JSONObject port = ports.getJSONObject(i);
                        if (port.getString("socket").equalsIgnoreCase("A1")) {
                            if (threshold.equals("") && !port.isNull("threshold")) {
                                threshold = port.getString("threshold");
                                if (measure.equals("")) measure = port.getString("measure");
                            }
                            if (maxA1.equals("") && port.getString("name").contains("max")) {
                                maxA1 = port.getString("value");
                                if (measure.equals("")) measure = port.getString("measure");
                            }
                            if (avgA1.equals("") && port.getString("name").contains("avg")) {
                                avgA1 = port.getString("value");
                                if (measure.equals("")) measure = port.getString("measure");
                            }
                            if (!avgA1.equals("") && !maxA1.equals("") && !threshold.equals("")) {
                                break;
                            }
                        }
                    }
                    // Kept when the signal text can't be parsed as a number.
                    int nSignal = -112;
                    try {
                        // Maps the raw signal to -113 + 2x, clamped to [-112, -51], and the cast
                        // truncates toward zero: "10" gives -93, "10.3" gives -92, "31" gives -51,
                        // "0" gives -113, clamped to -112.
                        nSignal = (int) (-113 + Double.parseDouble(signal) * 2.0);
                        if (nSignal > -51) nSignal = -51;
                        else if (nSignal < -112) nSignal = -112;
                    } catch (Exception e) {
                    }
                    signal = Integer.toString(nSignal);

                    DeviceTable newDevice = new DeviceTable();
                    newDevice.setDeviceId(imei);
                    newDevice.setSiteName(siteName);
                    newDevice.setDeviceName(deviceName);
                    newDevice.setStatus(status);
                    newDevice.setSignal(signal);
                    newDevice.setMaxA1(maxA1);
                    newDevice.setAvgA1(avgA1);
                    newDevice.setMeasure(measure);
                    newDevice.setThreshold(threshold);
                    newDevice.setFavorite(favorite);
                    // Sets type 1 when both max and avg reach the threshold and type 2 when only
                    // max does; for max 5, avg 3 and threshold 4 the type is 2. If any of the
                    // three is empty or not numeric, parseDouble throws and the type stays unset.
                    try {
                        if (Double.parseDouble(maxA1) >= Double.parseDouble(threshold)) {
                            if (Double.parseDouble(avgA1) >= Double.parseDouble(threshold)) {
                                newDevice.setDeviceType(1);
                            } else {
                                newDevice.setDeviceType(2);
                            }
                        }
                    } catch (Exception e) {
                    }

                    DatabaseHelper db = new DatabaseHelper(ImportActivity.this);
                    db.addDevice(newDevice);

                    // Moves on to the next token; after the last one the activity finishes, so the
                    // screen closes only when every token was stored.
                    if (pos < (mDeviceList.length - 1)) {
                        searchDevice(pos + 1);
                    } else if (pos == (mDeviceList.length - 1)) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shows the original token, including any trailing star.
                    ExAlertDlg.createBuilder(ImportActivity.this, getSupportFragmentManager())
                            .setDialogTitle("Notification")
                            .setMessage("Invalid IMEI: " + mDeviceList[pos] + "\nPlease try again")
                            .setOkButtonTitle("OK")
                            .setListener(new ExAlertDlg.AlertDlgListener() {
                                @Override
                                public void onOKButtonClick(ExAlertDlg dlg) {

                                }

                                @Override
                                public void onDismiss(ExAlertDlg dlg, boolean isCancel) {

                                }
                            }).show();
                }
            }
        };
    }

    private Response.ErrorListener errorListener(final int pos){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.dismissProgressDlg();
                // These errors end the chain with only the progress dialog dismissed.
                // NoConnectionError is caught here before the NetworkError branch it would
                // otherwise reach.
                if(error instanceof TimeoutError || error instanceof NoConnectionError
                        || error instanceof AuthFailureError || error instanceof ServerError) {
                    // these errors are silently ignored
                } else if(error instanceof NetworkError) {
                    // Reached only for NetworkError types not caught by the first branch.
                    ExAlertDlg.createBuilder(ImportActivity.this, getSupportFragmentManager())
                            .setDialogTitle("Notification")
                            .setMessage("Please make sure you have \na valid internet connection")
                            .setOkButtonTitle("OK")
                            .setListener(new ExAlertDlg.AlertDlgListener() {
                                @Override
                                public void onOKButtonClick(ExAlertDlg dlg) {

                                }

                                @Override
                                public void onDismiss(ExAlertDlg dlg, boolean isCancel) {

                                }
                            }).show();
                } else if(error instanceof ParseError) {
                    // Same message as a JSONException on the success path; error types not matched
                    // by any branch end the chain with no dialog.
                    ExAlertDlg.createBuilder(ImportActivity.this, getSupportFragmentManager())
                            .setDialogTitle("Notification")
                            .setMessage("Invalid IMEI: " + mDeviceList[pos] + "\nPlease try again")
                            .setOkButtonTitle("OK")
                            .setListener(new ExAlertDlg.AlertDlgListener() {
                                @Override
                                public void onOKButtonClick(ExAlertDlg dlg) {

                                }

                                @Override
                                public void onDismiss(ExAlertDlg dlg, boolean isCancel) {

                                }
                            }).show();
                }
            }
        };
    }

    /**
     * Recursively gives every view that is not an EditText or SearchView a touch listener that
     * hides the soft keyboard. Text inputs are left alone so tapping them still opens it, and
     * container views get the listener as well as passing it on to their children.
     */
    public void onClickOutsideEditText(View view) {
        if (!(view instanceof EditText) && !(view instanceof SearchView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().
                            getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still handle their own clicks.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                onClickOutsideEditText(innerView);
            }
        }
    }
}
