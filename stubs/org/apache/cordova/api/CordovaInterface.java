// Stand-in for Cordova 2's org.apache.cordova.api.CordovaInterface, which no registry serves: only the
// members that this app calls, written from its callers.
package org.apache.cordova.api;

import android.content.Context;
import android.content.Intent;

/** What a plugin may ask of the activity that hosts it. */
public interface CordovaInterface {

	Context getContext();

	/** Starts an activity whose result the host hands to the plugin's onActivityResult. */
	void startActivityForResult(Plugin plugin, Intent intent, int requestCode);
}
