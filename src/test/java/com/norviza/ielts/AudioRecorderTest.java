/*
 * Drives the AudioRecorder plugin through the page bridge. A recordAudio call answers NO_RESULT
 * and keeps the callback open. It starts a recording activity that creates the file under
 * macmillan/ielts/useraudio and shows a dialog whose counter counts up against 03:00. Pressing OK
 * and handing the result back makes the plugin call the page with the file's URI and the duration
 * in ms. The second test checks the answers to a missing name, an unknown action and a name that
 * leaves useraudio.
 */
package com.norviza.ielts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.norviza.ielts.skillsfree.R;

import java.io.File;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AudioRecorderTest extends AppTest {

	@Test
	public void recordingsAskedForByThePageComeBackWithTheirUriAndDuration() throws Exception {
		// The counter shows elapsed time, whatever the device's zone: here one half an hour off UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		openPage();
		File answer = new File(storage, "macmillan/ielts/useraudio/answer1.3gp");
		// Both passes record to the same name, so the second overwrites the first. Pass 2 expects
		// "00:02 / 03:00" and a duration of 2000.
		for (int seconds = 1; seconds <= 2; seconds++) {
			JSONObject now = exec("AudioRecorder", "recordAudio", "rec" + seconds, "[\"answer1.3gp\"]");
			assertEquals("NO_RESULT", now.getString("status"));
			assertTrue(now.getBoolean("keepCallback"));

			Activity recorder = startedActivity();
			assertTrue(answer.exists());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("Recording ....", shadowOf(dialog).getTitle());
			TextView counter = dialog.findViewById(R.id.textCountDown);
			assertEquals("00:00 / 03:00", counter.getText().toString());

			// The counter ticks on a timer thread, once a second.
			Thread.sleep(seconds * 1000 + 500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("00:0" + seconds + " / 03:00", counter.getText().toString());
			dialog.findViewById(R.id.okButton).performClick();
			assertFalse(dialog.isShowing());
			returnResult(recorder);

			JSONObject result = callbackResult("rec" + seconds);
			assertEquals("OK", result.getString("status"));
			assertEquals(Uri.fromFile(answer).toString(), result.getJSONObject("message").getString("filename"));
			assertEquals(seconds * 1000, result.getJSONObject("message").getLong("duration"));
		}
		// Restores the JVM's own zone for the tests that follow.
		TimeZone.setDefault(null);
	}

	@Test
	public void mistakesAreAnsweredAsTheCodeChecks() throws Exception {
		openPage();
		// An empty array has no index 0 to read a file name from.
		JSONObject noName = exec("AudioRecorder", "recordAudio", "rec", "[]");
		assertEquals("JSON_EXCEPTION", noName.getString("status"));
		assertEquals("No Filename Supplied for Recording AudiO", noName.getString("message"));
		assertEquals("INVALID_ACTION", exec("AudioRecorder", "playAudio", "rec", "[\"a.3gp\"]").getString("status"));

		// A name that leaves useraudio ends the recorder cancelled, and the page hears an error.
		exec("AudioRecorder", "recordAudio", "rec", "[\"../x.3gp\"]");
		Activity recorder = startedActivity();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
		// The recording file is not created outside useraudio.
		assertFalse(new File(storage, "macmillan/ielts/x.3gp").exists());
		returnResult(recorder);
		assertEquals("ERROR", callbackResult("rec").getString("status"));
	}
}
