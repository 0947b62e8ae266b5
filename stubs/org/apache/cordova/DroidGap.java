// Stand-in for Cordova 2's org.apache.cordova.DroidGap, which no registry serves: only the members that
// this app calls, written from its callers. It shows a splash, loads the page in a WebView and hosts the
// plugins that res/xml/plugins.xml names.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class DroidGap extends Activity implements CordovaInterface {

	protected WebView appView;
	private final Map<String, Integer> properties = new HashMap<String, Integer>();
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private Plugin activityResultCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		// The page calls cordova.exec(service, action, callbackId, argsJson).
		appView.addJavascriptInterface(this, "cordova");
		setContentView(appView);
	}

	public void setIntegerProperty(String name, int value) {
		properties.put(name, value);
	}

	/** Shows the "splashscreen" drawable for time ms, then takes it away and loads url. */
	public void loadUrl(final String url, int time) {
		final ImageView splash = new ImageView(this);
		splash.setImageResource(properties.get("splashscreen"));
		splash.setScaleType(ImageView.ScaleType.FIT_XY);
		addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) splash.getParent()).removeView(splash);
				appView.loadUrl(url);
			}
		}, time);
	}

	/** Runs a plugin's action and answers its PluginResult as JSON. */
	@JavascriptInterface
	public String exec(String service, String action, String callbackId, String args) throws Exception {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			String className = findPluginClass(service);
			if (className == null) {
				return new PluginResult(PluginResult.Status.ERROR, "No plugin named " + service).getJSONString();
			}
			plugin = (Plugin) Class.forName(className).newInstance();
			plugin.ctx = this;
			plugin.cordova = this;
			plugin.webView = appView;
			plugins.put(service, plugin);
		}
		return plugin.execute(action, new JSONArray(args), callbackId).getJSONString();
	}

	/** The value of the plugin entry in res/xml/plugins.xml whose name is service, or null. */
	private String findPluginClass(String service) throws Exception {
		XmlResourceParser xml = getResources().getXml(getResources().getIdentifier("plugins", "xml", getPackageName()));
		for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
			if (event == XmlResourceParser.START_TAG && service.equals(xml.getAttributeValue(null, "name"))) {
				return xml.getAttributeValue(null, "value");
			}
		}
		return null;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
		activityResultCallback = plugin;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
