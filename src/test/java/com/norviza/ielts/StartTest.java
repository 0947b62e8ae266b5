/*
 * Checks the launch step by step and prints each stage. First the splash drawable sits over the
 * WebView with no page loaded. After 2000 ms of looper time the splash is gone and index.html is
 * loaded. The .nomedia file exists under useraudio, and the bundled www/video assets show up in
 * the app's movies folder.
 */
package com.norviza.ielts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.norviza.ielts.skillsfree.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/** The start, printing what it shows and what it made on storage: the README's start command. */
public class StartTest extends AppTest {

	@Test
	public void showsTheSplashThenThePageAndPreparesStorage() throws Exception {
		// 5376 free blocks of 4096 bytes: 21 MiB, the least that the copy starts with
		ShadowStatFs.registerStats(storage, 5376, 5376, 5376);
		// Stats must be registered before launch, because the start reads free space when it
		// decides whether to copy.
		launch();

		ImageView splash = (ImageView) content().getChildAt(1);
		assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
		// Null because loadUrl only queues the page load behind the splash delay.
		assertNull(shadowOf(webView()).getLastLoadedUrl());
		System.out.println("shows: the splash (drawable/splash) over the WebView");

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Only the WebView is left once the splash has removed itself.
		assertEquals(1, content().getChildCount());
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView()).getLastLoadedUrl());
		System.out.println("shows: " + shadowOf(webView()).getLastLoadedUrl());

		File noMedia = new File(storage, "macmillan/ielts/useraudio/.nomedia");
		assertTrue(noMedia.exists());
		System.out.println("made: " + noMedia);
		File movies = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		// The copy runs on a thread of its own.
		String[] bundled = app.getAssets().list("www/video");
		String[] copied = null;
		// Polls every 100 ms for up to 50 tries, about 5 s in all, until the sorted listing
		// matches the asset list.
		for (int tries = 0; tries < 50 && !Arrays.equals(bundled, copied); tries++) {
			Thread.sleep(100);
			copied = movies.list();
			Arrays.sort(copied);
		}
		assertArrayEquals(bundled, copied);
		System.out.println("copied to " + movies + ": " + Arrays.toString(copied));
	}
}
