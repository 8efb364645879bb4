/*
 * Parses the reply body before routing it. handleResponse tries to read one JSON value. The
 * onSuccess and onFailure overloads chain from the widest form down to the one-argument form, so a
 * subclass can override whichever level it needs.
 */
package com.ixlero.sdk.http;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Hands a 2xx reply whose body is a JSON object to onSuccess; an error status, a network error or
 * any other body goes to onFailure, with the JSON error body when there is one.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONObject response) {
		onSuccess(response);
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		onSuccess(statusCode, response);
	}

	public void onFailure(Throwable e, JSONObject errorResponse) {
		onFailure(e);
	}

	@Override
	protected void handleResponse(int statusCode, Header[] headers, String content, Throwable error) {
		JSONObject json = null;
		Throwable parseError = null;
		try {
			// trim lets surrounding whitespace pass, and nextValue reads only the first value, so
			// text after a complete object is not looked at.
			Object value = content == null ? null : new JSONTokener(content.trim()).nextValue();
			if (value instanceof JSONObject) {
				json = (JSONObject) value;
			} else {
				// A body that parses to an array, string or number, for example [1,2], ends up in
				// onFailure rather than onSuccess.
				parseError = new JSONException("Not a JSON object: " + content);
			}
		} catch (JSONException e) {
			parseError = e;
		}
		// A transport or status error wins over the body, and the parsed object (or null) goes
		// along as errorResponse.
		if (error != null) {
			onFailure(error, json);
		} else if (json != null) {
			onSuccess(statusCode, headers, json);
		} else {
			onFailure(parseError, null);
		}
	}
}
