/*
 * Launches VideoPlayerActivity with a pipe-separated list of video file names from the script,
 * then reports back how playback ended. execute stores the callback id, starts the activity
 * through playVideo, and returns an OK status with the callback kept open. onActivityResult then
 * sends OK with a "result" field of "ok!" or "cancelled!", or sends ERROR for any other result
 * code.
 */
package com.norviza.ielts.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayer extends Plugin {

	
	private final static int REQUEST_CODE = 202;
	private String callback;


	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
				
		PluginResult.Status status = PluginResult.Status.OK;
		this.callback = callbackId;
		
		PluginResult r;
		
		Log.d("MM", "video : action : " + action);
		
		try {

			// Read before the action is checked, so a missing first argument gives JSON_EXCEPTION
			// for any action.
			String videoFileNames = args.getString(0);
			
			if (action.equals("playVideo")){ 
				
				Log.d("MM", "Inspecting arguments");
				Log.d("MM", "playing video - args : " + videoFileNames);
				
				this.playVideo(videoFileNames);
			}
			
			else {
				status = PluginResult.Status.INVALID_ACTION; 
			}
				
			r = new PluginResult(status);   
			r.setKeepCallback(true);
			return r;
		
		} 
		catch(JSONException e) {
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage());
		}	
	}

	private void playVideo(String videoFileNames) throws JSONException {
		
		try {
		
			Intent vidIntent = new Intent(this.ctx.getContext(), VideoPlayerActivity.class);
			
			// split takes a regex, so the pipe is escaped; "a.mp4|b.mp4" gives ["a.mp4", "b.mp4"].
			String []videos = videoFileNames.split("\\|");
			
			Bundle b = new Bundle();
			b.putStringArray("videos" , videos);
			
			vidIntent.putExtras(b);
			this.cordova.startActivityForResult(this, vidIntent, REQUEST_CODE);
			
		} catch(Exception ex) {
			// Any failure to start the activity is rethrown as JSONException, which execute
			// reports as JSON_EXCEPTION.
			throw new JSONException("Error sending intent ! " + ex.getMessage());
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.d("CheckStartActivity", "onActivityResult and resultCode = " + resultCode);
		
		// Results with other request codes are ignored and leave the stored callback unanswered.
		if (requestCode == REQUEST_CODE) {
			PluginResult r;
			
			if (resultCode == Activity.RESULT_OK) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("result", "ok!");
					
					
				}
				catch (JSONException e) { };
				r = new PluginResult(PluginResult.Status.OK, obj);
				
				success(r, this.callback);
			}
			
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				JSONObject obj = new JSONObject();
				try {
					obj.put("result", "cancelled!");
				}
				catch (JSONException e) { };
				r = new PluginResult(PluginResult.Status.OK, obj);
				
				success(r, this.callback);
			}
			
			else   {
				r = new PluginResult(PluginResult.Status.ERROR);
				error(r, this.callback);
			}
		
		}
	}

}
