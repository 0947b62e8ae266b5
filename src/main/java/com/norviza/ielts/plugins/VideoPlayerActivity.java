/*
 * Plays a list of video files, given as the "videos" string array, one after another in a
 * VideoView with a media controller. onCreate checks that the first name resolves inside the app's
 * external movies directory and copies it there from the www/video assets if it is absent.
 * onPrepared starts each video once it is loaded, and onCompletion advances currentVideo and loads
 * the next file from the same directory. After the last video completes, the activity finishes
 * with RESULT_OK; any earlier finish leaves the default cancelled result.
 */
package com.norviza.ielts.plugins;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norviza.ielts.skillsfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	private VideoView videoPlayer;
	private MediaController controller;
	private String[] videosToPlay = null;
	private int currentVideo = 0;

		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);

		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
	
	    setContentView(R.layout.videoplayer);
	    
		Bundle extras = getIntent().getExtras();
		try {
			// Missing extras throw here, and the catch ends the activity before anything is
			// played.
			videosToPlay = extras.getStringArray("videos");
			currentVideo = 0;
			
		} catch(Exception ex) {
			Log.d("MM", "Exception getting video array ! " + ex.getMessage());
			this.finish();
			return;
		}
		
		// An empty list finishes at once, without RESULT_OK.
		if (videosToPlay.length == 0) {
			Log.d("MM", "NO VIDEOS TO PLAY ?");
			this.finish();
			return;
		}
	    
	    String videoFileName = videosToPlay[currentVideo];
		
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), videoFileName);

		// copy the bundled video out of the assets on first use
		if (!file.exists()) {
		  	AssetManager assetManager = getAssets();
			File outputPath = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
			InputStream in = null;
		    OutputStream out = null;
			
		    File outputFile = new File(outputPath, videoFileName);
		    try {
				// The name is checked before anything is opened, so a name such as "../x" fails
				// into the catch and never creates a file.
				if (!isInsideDirectory(outputPath, outputFile)) {
					throw new IOException("Invalid video file name : " + videoFileName);
				}
				in = assetManager.open("www/video/" + videoFileName);
				out = new FileOutputStream(outputFile);
				copyFile(in, out);
			    out.flush();
			    out.close();
			    in.close();
			    
			} catch (Exception e) {
				Log.e("MM", "Error Copying File ! "+ e.getMessage());
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException ce) {}
				// out is opened only once the name is checked, so this removes a part-copied video
				// from the movies directory and nothing outside it.
				if (out != null) outputFile.delete();
				this.finish();
				return;
			}
		    
		}
		
	    videoPlayer = (VideoView) findViewById(R.id.videoPlayer);
		
		
		videoPlayer.setOnPreparedListener(this);
		videoPlayer.setOnCompletionListener(this);
		videoPlayer.setKeepScreenOn(true);
		
	   // Setting the path starts asynchronous loading; playback begins in onPrepared, not here.
	   videoPlayer.setVideoPath(file.getAbsolutePath());
	  
	   
		controller = new MediaController(this);
		controller.setMediaPlayer(videoPlayer);
		videoPlayer.setMediaController(controller);
	}

	
	@Override
	public void onPrepared(MediaPlayer vp) {
		videoPlayer.requestFocus();
		videoPlayer.start();
	}
	
	
	@Override
	public void onCompletion(MediaPlayer mp) {

		// With two videos, the first completion sets 1 and plays entry 1; the second sets 2, which
		// is past the last index 1, so the activity finishes with RESULT_OK.
		currentVideo++;
		Log.d("MM", "Attempting video " + currentVideo + " of " + videosToPlay.length);
		
		if (currentVideo > videosToPlay.length -1) {
			Log.d("MM", "No more videos to play");
			this.setResult(RESULT_OK);
			this.finish();
			return;
		}

		File root = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		
	    // Joined as a plain string, with no containment check on the name.
	    String videoFileName = root + "/"  + videosToPlay[currentVideo];
	    
	    Log.d("MM", "Attempting : [" + currentVideo + "] " + videoFileName);
	    
	    videoPlayer = (VideoView) findViewById(R.id.videoPlayer);
	    // Later entries are played from the movies directory, where the start copies every bundled
	    // video; unlike the first, they are not copied from assets here.
	    videoPlayer.setVideoPath(videoFileName);
		
	}

	/**
	 * Appending the separator rejects both the movies directory itself and a sibling whose path
	 * merely begins with the same text.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
    
		// Writes only the count read on each pass, since the last read usually fills the
		// 32768-byte buffer only partly.
		byte[] buffer = new byte[32768];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
  }

	
}
