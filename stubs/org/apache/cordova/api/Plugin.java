// Stand-in for Cordova 2's org.apache.cordova.api.Plugin, which no registry serves: only the members that
// this app calls, written from its callers.
package org.apache.cordova.api;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

/** A native service that the page calls by name; the host sets ctx, cordova and webView. */
public abstract class Plugin {

	public CordovaInterface ctx;
	public CordovaInterface cordova;
	public WebView webView;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void success(PluginResult result, String callbackId) {
		sendResult(result, callbackId);
	}

	public void error(PluginResult result, String callbackId) {
		sendResult(result, callbackId);
	}

	/** Runs the page's cordovaCallback(callbackId, result) in the WebView. */
	private void sendResult(PluginResult result, String callbackId) {
		webView.loadUrl("javascript:cordovaCallback(" + JSONObject.quote(callbackId) + ","
				+ result.getJSONString() + ")");
	}
}
