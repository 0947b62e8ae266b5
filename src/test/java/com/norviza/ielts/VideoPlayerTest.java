/*
 * Drives the VideoPlayer plugin. playVideo takes one argument of "|"-separated names, answers OK
 * with the callback kept open, and starts a player activity with the names as the "videos" extra.
 * The player plays each file from the app's movies folder, copying it from the assets when it is
 * missing, and moves to the next file on completion. After the last file the player finishes and
 * the page receives result "ok!"; pressing Back gives "cancelled!" instead. Bad calls are answered
 * at once.
 */
package com.norviza.ielts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.VideoView;

import com.norviza.ielts.skillsfree.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPlayerTest extends AppTest {

	private Activity play(String callbackId) throws Exception {
		// The one argument splits on "|" into the two names checked in the test.
		JSONObject now = exec("VideoPlayer", "playVideo", callbackId, "[\"clip1.mp4|clip2.mp4\"]");
		assertEquals("OK", now.getString("status"));
		assertTrue(now.getBoolean("keepCallback"));
		return startedActivity();
	}

	@Test
	public void videosAskedForByThePagePlayInTurnAndThePageHearsOk() throws Exception {
		openPage();
		Activity player = play("vid");
		assertArrayEquals(new String[] {"clip1.mp4", "clip2.mp4"}, player.getIntent().getStringArrayExtra("videos"));

		// Too little storage was registered for the start to copy, so the player copied the first clip.
		File clip1 = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "clip1.mp4");
		// The reference is the asset file in the project's assets folder, read relative to the
		// working directory; equal lengths show the copy is whole.
		assertEquals(new File("assets/www/video/clip1.mp4").length(), clip1.length());
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoPlayer));
		assertEquals(clip1.getAbsolutePath(), video.getVideoPath());
		// The player's listener is called with no MediaPlayer, and the view still starts.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Each completion moves to the next name in the same folder.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(new File(clip1.getParentFile(), "clip2.mp4").getAbsolutePath(), video.getVideoPath());
		// With no clip left, the second completion finishes the activity.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		returnResult(player);
		// keepCallback false closes the callback that playVideo's first answer kept open.
		assertEquals("{\"status\":\"OK\",\"message\":{\"result\":\"ok!\"},\"keepCallback\":false}",
				callbackResult("vid").toString());
	}

	@Test
	public void closedEarlyOrAskedWronglyItAnswersAsWritten() throws Exception {
		openPage();
		assertEquals("JSON_EXCEPTION", exec("VideoPlayer", "playVideo", "vid", "[]").getString("status"));
		JSONObject other = exec("VideoPlayer", "stopVideo", "vid", "[\"clip1.mp4\"]");
		assertEquals("INVALID_ACTION", other.getString("status"));
		// Even the unknown-action answer keeps the callback open.
		assertTrue(other.getBoolean("keepCallback"));

		Activity player = play("vid");
		// Back ends the player early, before any clip completes.
		player.onBackPressed();
		returnResult(player);
		assertEquals("cancelled!", callbackResult("vid").getJSONObject("message").getString("result"));
	}
}
