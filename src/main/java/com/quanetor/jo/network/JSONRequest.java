/*
 * GET-only Volley request that delivers the response parsed as a JSONObject.
 */
package com.quanetor.jo.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class JSONRequest extends JsonObjectRequest {

	public JSONRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Casting null picks the JSONObject constructor overload, and a GET sends no body.
		super(Method.GET, url, (JSONObject) null, listener, errorListener);
	}

}
