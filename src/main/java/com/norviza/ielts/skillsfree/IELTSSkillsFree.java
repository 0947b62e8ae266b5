package com.norviza.ielts.skillsfree;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.DroidGap;

public class IELTSSkillsFree extends DroidGap {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    super.setIntegerProperty("splashscreen", R.drawable.splash);
    buildAppDirectories();
    
    super.loadUrl("file:///android_asset/www/index.html", 2000);
  }
  
  
  
  private void buildAppDirectories() {
    String exDirPath = Environment.getExternalStorageDirectory().toString();
    exDirPath += "/macmillan/ielts";
    
    File exDir;
    
    exDir = new File(exDirPath + "/useraudio");
    if(! exDir.exists()) {
      exDir.mkdirs();
    }
      
    try {
	  // The .nomedia file keeps the media scanner out of this folder, and createNewFile leaves an
	  // existing one untouched.
	  File noMediaFile = new File(exDir + "/.nomedia");
	  noMediaFile.createNewFile();
    }
    catch(IOException e) {}
    
    
    // Free space on external storage, in whole megabytes.
    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
    // Whole megabytes, truncated: 10240 available blocks of 4096 bytes give 41943040 bytes, which
    // divide to 40.
    long availableSpace = (long) ((double) stat.getAvailableBlocks() * stat.getBlockSize() / 1048576.0);
    // Copying starts only with at least 21 whole megabytes free.
    if(availableSpace > 20) {
	    Handler h = new Handler();
	    // The Handler belongs to the thread running onCreate; 500 ms later it starts the copy on a
	    // thread of its own, so large videos don't hold up the interface.
	    h.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	new Thread() {
	        		@Override
	        		public void run() {
	        			IELTSSkillsFree.this.CopyAssets();
	        		}
	        	}.start();
	        }
	    }, 500);
    }
  }
  
  
  private void CopyAssets() {
      final String videoAssetsDir = "www/video";
	  AssetManager assetManager = getAssets();
      String[] files;
      
      try {
      	files = assetManager.list(videoAssetsDir);
      } catch (IOException e) {
      	Log.e("MM", "Error getting video / asset files : " + e.getMessage());
      	return;
      }
      
      if(files.length == 0)	// Empty asset directory, (shouldn't ever get here !).
    	  return;
      
      File outDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
      int fileCopyCount = 0;
      
      for(String sname : files) {
    	  File of = new File(outDir, sname);
    	  if(! of.exists()) {
    		  fileCopyCount++;
    		  Log.d("MM", "Copying " + sname + " to " + of.getAbsolutePath());
    		  // Written under another name and renamed once whole, so a copy cut short, or one still
    		  // running when a video is asked for, is never taken for a finished one.
    		  File part = new File(outDir, sname + ".part");
    		  InputStream in = null;
    		  OutputStream out = null;
    		  try {
	    		  in = assetManager.open(videoAssetsDir + "/" + sname);
	    		  out = new FileOutputStream(part);
	    		  
	    		  copyFile(in, out);
	    		  
	    		  out.flush();
	    		  out.close();
	    		  in.close();
	    		  part.renameTo(of);
    		  }
    		  catch(Exception e) {
    			  Log.e("MM", "Error copying file ! " + e.getMessage());
    			  try {
    				  if(out != null) out.close();
    				  if(in != null) in.close();
    			  }
    			  catch(IOException ce) {}
    			  part.delete();
    		  }
    		  
    		  // The count includes failed copies and is checked after each attempt, so one pass
    		  // handles at most 11 missing files. Files already present are skipped, so later
    		  // launches continue with the rest.
    		  if(fileCopyCount > 10) {	// Stop once more than 10 files have been copied in this pass.
    			  return;
    		  }
    	  }
      }
  }
  
  
  private void copyFile(InputStream in, OutputStream out) throws IOException {
      byte[] buffer = new byte[32768];
      
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
  }
}
