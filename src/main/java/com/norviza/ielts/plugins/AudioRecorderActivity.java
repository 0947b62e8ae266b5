/*
 * Records microphone audio into a file named by the fileName extra, under a fixed external-storage
 * directory. A non-cancelable dialog shows elapsed time against a three-minute limit. onCreate
 * checks that the name stays inside that directory, creates the file, prepares a MediaRecorder and
 * starts it, together with a Timer that ticks every second. Either the dialog's button or the
 * timer passing the limit stops and releases the recorder, then calls finish. The overridden
 * finish returns RESULT_OK with the elapsed milliseconds as duration; setup failures call
 * super.finish after RESULT_CANCELED, so that override is skipped.
 */
package com.norviza.ielts.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norviza.ielts.skillsfree.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class AudioRecorderActivity extends Activity {

	// Constant 
	static final long TIMEOUT = 180000 ; // in miliseconds (3 minutes)
	static final long INTERVAL = 1000 ;  // Timer tick interval in milliseconds
	final Context context = this;
	
	/**
	 * Advanced by the Timer thread and read by finish, so it holds the last whole-second tick
	 * reached.
	 */
	long elapsed = 0;
	TextView mCounterText = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String recordFileName = "";
				
		String fullPath = Environment.getExternalStorageDirectory().toString();
		// directory the recordings are written to
		fullPath = fullPath + "/macmillan/ielts/useraudio";
				
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
		    recordFileName = extras.getString("fileName");
		}
		
		String fullFileName = fullPath + "/" + recordFileName;

		File output = new File(fullFileName);
		try {
			// Canonical paths resolve names like "../x" first, so a name that escapes the
			// directory ends the activity as cancelled before any file is made.
			if (!isInsideDirectory(new File(fullPath), output)) {
				Log.e("MM", "Invalid recording file name : " + recordFileName);
				this.setResult(RESULT_CANCELED);
				super.finish();
				return;
			}
			// The boolean result is ignored, so an existing file with this name is simply reused
			// as the output.
			output.createNewFile();
		} catch (IOException e) {
			Log.e("MM", "Error creating file : " + fullFileName);
			this.setResult(RESULT_CANCELED);
			super.finish();
			return;
		}
 
		
		final Dialog dialog = new Dialog(context);
		final MediaRecorder recorder =new MediaRecorder();

        dialog.setContentView(R.layout.audiorecorder);
        dialog.setCancelable(false);


        // Set the MediaRecorder properties
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(fullFileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // The recorder's own limit matches TIMEOUT; the timer task below ends the activity one
        // tick after the limit.
        recorder.setMaxDuration((int) TIMEOUT); // Setting the timeout length to 3 minutes
        
  
	    try {
			recorder.prepare();
			
		} catch (IOException e) {
			Log.e("MM", "Error cannot prepare recorder !");
			recorder.release();
			this.setResult(RESULT_CANCELED);
			super.finish();
			return;
		}
        
	    dialog.setTitle("Recording ....");

	    mCounterText = (TextView)dialog.findViewById(R.id.textCountDown);
	    mCounterText.setText("00:00 / 03:00");

	    final SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
	    // Elapsed time, not a time of day, so no zone offset is added.
	    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	    final Calendar calendar = Calendar.getInstance();
	    // Cancelled when the recording ends, so its thread ends too.
	    final Timer timer = new Timer();
	    final TimerTask task = new TimerTask() {
			 @Override
			 public void run() {

			 // Runs on the Timer's thread: the first tick sets 1000 ms and shows "00:01"; tick 180
			 // shows "03:00"; tick 181 reaches 181000 ms, which exceeds TIMEOUT and stops
			 // recording.
			 elapsed = elapsed + AudioRecorderActivity.INTERVAL;

			 	if ( elapsed  > AudioRecorderActivity.TIMEOUT) {
					cancel();
					timer.cancel();
					recorder.stop();
					recorder.release();

					dialog.dismiss();
					finish();
				}
				else {
					calendar.setTimeInMillis(elapsed);
					
					String outputTime = formatter.format(calendar.getTime()) + " / 03:00";
					
					// The task runs off the UI thread, so the text is posted through runOnUiThread
					// instead of being set here.
					displayText(outputTime);
				}
			}
		};

	
        Button dialogButton = (Button) dialog.findViewById(R.id.okButton);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				recorder.stop();
				recorder.release();
				if ( task != null) {
					task.cancel();
				}
				timer.cancel();
				finish();
			}
		});

		// Set up a timer task to make sure we don't run over the time limit
		// First tick after one second, then once per second.
		timer.scheduleAtFixedRate(task, INTERVAL, INTERVAL);

		dialog.show();	    
		recorder.start();
	}
	   
	/**
	 * Appending the separator rejects a sibling such as "/base2/x" for base "/base", and it also
	 * rejects the base directory itself.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}

	private void displayText(final String text)
	{
	    runOnUiThread(new Runnable()        
	    {
	         public void run()
	         {
	             mCounterText.setText(text);
	         }               
	    });
	 }
	
	@Override
	public void finish() {
		
		Intent results = new Intent();
		
		// Counted in ticks, so stopping after 4.5 seconds reports 4000.
		results.putExtra("duration", elapsed);
		
		this.setResult(RESULT_OK, results);
		super.finish();
	}

}
