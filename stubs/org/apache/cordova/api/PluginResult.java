// Stand-in for Cordova 2's org.apache.cordova.api.PluginResult, which no registry serves: only the
// members that this app calls, written from its callers.
package org.apache.cordova.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A plugin's answer: a status, an optional message and whether the callback stays open. */
public class PluginResult {

	/**
	 * Cordova's own Status also has exception statuses such as CLASS_NOT_FOUND_EXCEPTION and
	 * IO_EXCEPTION, which this stub lacks.
	 */
	public enum Status { NO_RESULT, OK, INVALID_ACTION, JSON_EXCEPTION, ERROR }

	private final Status status;
	private final Object message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, (Object) null);
	}

	public PluginResult(Status status, String message) {
		this(status, (Object) message);
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, (Object) message);
	}

	private PluginResult(Status status, Object message) {
		this.status = status;
		this.message = message;
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	/** The answer as the page reads it, e.g. {"status":"OK","message":{...},"keepCallback":true}. */
	public String getJSONString() {
		try {
			return new JSONObject().put("status", status.name()).put("message", message)
					.put("keepCallback", keepCallback).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
