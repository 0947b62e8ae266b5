/*
 * Base for the Robolectric tests: launch() asks the package manager for the app's launcher
 * activity and builds it through setup(), and openPage() then runs the main looper for 2000 ms so
 * the splash is gone and the page is loaded. The helpers then reach into that one activity.
 * content() and webView() read its content frame, and exec() calls the object registered as the
 * "cordova" JavaScript interface. callbackResult() reads the last javascript: URL the WebView
 * loaded, and startedActivity() and returnResult() build an activity the app started for a result
 * and feed that result back. app stays null until launch(), so every helper needs launch() or
 * openPage() first.
 */
package com.norviza.ielts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android's launcher would, and plays the page's part through its bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected DroidGap app;
	/**
	 * Files the plugins write are looked up under this directory.
	 */
	protected final File storage = Environment.getExternalStorageDirectory();

	protected void launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// If the manifest declares no launcher activity for this package, info is null and launch
		// fails here.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		app = (DroidGap) Robolectric.buildActivity(activityClass(info.activityInfo.name), launcher).setup().get();
	}

	/** Launches the app and lets the splash go by, so the page is up to call the plugins. */
	protected void openPage() throws Exception {
		launch();
		// The main looper is paused under Robolectric, so the splash's delayed Runnable only runs
		// once the clock is advanced; 2000 ms covers the splash time the app passes to loadUrl, as
		// StartTest shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	protected ViewGroup content() {
		return (ViewGroup) app.findViewById(android.R.id.content);
	}

	protected WebView webView() {
		// Index 0 is the WebView given to setContentView; the splash is added after it, at index
		// 1, until its Runnable removes it.
		return (WebView) content().getChildAt(0);
	}

	/** What the page's cordova.exec answers at once. */
	protected JSONObject exec(String service, String action, String callbackId, String args) throws Exception {
		// The object under "cordova" is the DroidGap itself, so this is the same exec that page
		// JavaScript would reach.
		DroidGap bridge = (DroidGap) shadowOf(webView()).getJavascriptInterface("cordova");
		return new JSONObject(bridge.exec(service, action, callbackId, args));
	}

	/** What the page's cordovaCallback got last for callbackId. */
	protected JSONObject callbackResult(String callbackId) throws Exception {
		String call = shadowOf(webView()).getLastLoadedUrl();
		// For callbackId rec1 the URL is javascript:cordovaCallback("rec1",{...}); dropping the
		// prefix and the final ")" leaves the JSON. Only the last load counts, so a URL for
		// another id, or the page's own URL, gives null.
		String prefix = "javascript:cordovaCallback(" + JSONObject.quote(callbackId) + ",";
		if (!call.startsWith(prefix)) {
			return null;
		}
		return new JSONObject(call.substring(prefix.length(), call.length() - 1));
	}

	/** Creates the activity that the app last started for a result. */
	protected Activity startedActivity() throws Exception {
		// peek leaves the request queued, so a later returnResult can still take it.
		Intent intent = shadowOf(app).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(activityClass(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Hands the finished activity's result back to the app. */
	protected void returnResult(Activity activity) {
		// get removes the request, so each returnResult pairs with the oldest started activity not
		// yet answered.
		Intent request = shadowOf(app).getNextStartedActivityForResult().intent;
		// This reaches onActivityResult with the request's code, and DroidGap passes it to the
		// plugin that started the activity.
		shadowOf(app).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
	}

	private static Class<? extends Activity> activityClass(String name) throws Exception {
		return Class.forName(name).asSubclass(Activity.class);
	}
}
