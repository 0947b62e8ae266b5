/*
 * Starts a recording activity from a script call and reports the result back to that call. execute
 * stores the callback id and the requested file name, launches AudioRecorderActivity for a result,
 * and returns NO_RESULT with the callback kept open. When the activity returns, onActivityResult
 * rebuilds the file's URI from the same storage directory the activity writes into and reads its
 * duration extra. It then answers the stored callback with a filename and duration object, or with
 * an error. A later call overwrites both stored fields, so only the latest callback is answered.
 */
package com.norviza.ielts.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecorder extends Plugin {

	/**
	 * Request code passed to startActivityForResult; onActivityResult treats only a result
	 * carrying this code as a finished recording.
	 */
	private static final int AUDIO_RECORDED = 1969;
	private String callback;
	private String audioFileName = null;
	


	@Override
	public PluginResult execute(String action, JSONArray args, String callbackID) {
	    
	    this.callback = callbackID;
	    
	    Log.d("MM", "AudioRecorder : action : " + action);
	    
	    String fileName;
		try {
			// The first argument is read before the action is checked, so any call without a
			// string at index 0 gets JSON_EXCEPTION rather than INVALID_ACTION.
			fileName = args.getString(0);
		} catch (JSONException e) {
			return new PluginResult(Status.JSON_EXCEPTION, "No Filename Supplied for Recording AudiO");
		}
	    
	    PluginResult result;
	    if(action.equalsIgnoreCase("recordAudio")){
	    	
	    	Log.d("MM", "Calling the record audio method to show dialog");
	    	this.audioFileName = fileName;
	    	recordAudio(fileName);
	    	Log.d("MM", "done that, setting up a return result");
	        result = new PluginResult(Status.NO_RESULT);
	        // Keeping the callback lets the success or error sent later from onActivityResult
	        // still reach the script.
	        result.setKeepCallback(true);
	    }
	    else{
	        result = new PluginResult(Status.INVALID_ACTION, "Invalid action specified : " + action);
	    }
		
	    return result;
	}


	private void recordAudio(String fileName) {

		Intent audioIntent = new Intent(this.ctx.getContext(),AudioRecorderActivity.class);
		
		Bundle b = new Bundle();
		b.putString("fileName", fileName);
		
		audioIntent.putExtras(b);
		this.ctx.startActivityForResult(this, audioIntent, AUDIO_RECORDED);
		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("MM", "Recorded Audio... result code :" + resultCode);
		
		// This directory must match the one AudioRecorderActivity writes into, or the returned URI
		// names a different file.
		String fullPath = Environment.getExternalStorageDirectory().toString();

		// directory the recorder activity writes into
		fullPath = fullPath + "/macmillan/ielts/useraudio";

		Uri destination = Uri.fromFile(new File(fullPath + "/" + this.audioFileName));
		String returnFileName = destination.toString();
		
		JSONObject resultsObject = new JSONObject();
		// Stays 0 when no data intent comes back, and becomes -1 when the intent lacks a duration
		// extra.
		long duration = 0;
		
		if(data != null) {
			
			try{
			
				duration = data.getLongExtra("duration", -1);
				
				Log.d("MM", "Got a duration of " + duration + " to return to javascript");

			}
			catch(Exception e){
				Log.e("MM", "No duration returned from audio recording");
			}
			
		}

		switch(requestCode){
		case AUDIO_RECORDED:  
			if (resultCode ==  Activity.RESULT_OK) {
				//got the file !
				try {
					
					resultsObject.put("filename", returnFileName);
					resultsObject.put("duration", duration);
					
				} catch (JSONException e) {
					Log.e("MM", "Error setting json results from AudioRecorder :  " + e.getMessage());
				}
				
				success(new PluginResult(Status.OK, resultsObject), this.callback);           
			}
			else {
				// The recorder ended cancelled: a bad name, or a file or recorder that failed.
				error(new PluginResult(Status.ERROR, "No audio recorded"), this.callback);
			}
			break;
		// Any other request code still answers the stored callback, with an error.
		default:
			 error(new PluginResult(Status.ERROR, "An error occurred !"), this.callback);
			 break;

		}
	}



}
