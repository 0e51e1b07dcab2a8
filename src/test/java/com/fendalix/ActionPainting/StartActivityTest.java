/*
 * Robolectric tests of StartActivity, which plays a logo video and then opens the game. Three
 * tests set the locale and screen size through config qualifiers and check which raw video
 * resource the VideoView was given; one of them also checks the solid background around the video.
 * The last test checks that back is ignored and that the end of playback starts the ActionPainting
 * activity.
 */
package com.fendalix.ActionPainting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * Every assertion in this class reaches the player through this lookup by layout id.
	 */
	private static VideoView video(StartActivity a) {
		return (VideoView) a.findViewById(R.id.videoPlayer);
	}

	private static void assertPlays(int raw, StartActivity a) {
		// The expected URI joins the package name with the raw resource id, so it matches only if
		// the activity builds its URI the same way.
		assertEquals("android.resource://com.fendalix.ActionPainting/" + raw, shadowOf(video(a)).getVideoURIString());
	}

	@Test
	@Config(qualifiers = "ko-rKR-w360dp-h640dp-xxhdpi")
	public void koreanNineBySixteenPlaysKorean640x1136() {
		assertPlays(R.raw.logo_640x1136_k, Robolectric.setupActivity(StartActivity.class));
	}

	@Test
	@Config(qualifiers = "en-rUS-w768dp-h1024dp-mdpi")
	public void englishThreeByFourPlaysEnglish768x1024() {
		assertPlays(R.raw.logo_768x1024_e, Robolectric.setupActivity(StartActivity.class));
	}

	@Test
	@Config(qualifiers = "en-rUS-w480dp-h800dp-mdpi")
	public void screen480x800Plays640x960OnSolidBackground() {
		StartActivity a = Robolectric.setupActivity(StartActivity.class);
		assertPlays(R.raw.logo_640x960_e, a);
		// The cast holds only while the video's parent has a ColorDrawable background.
		assertEquals(0xFFE60E89, ((ColorDrawable) ((View) video(a).getParent()).getBackground()).getColor());
	}

	@Test
	public void backIsIgnoredAndCompletionOpensTheGame() {
		StartActivity a = Robolectric.setupActivity(StartActivity.class);
		a.onBackPressed();
		assertFalse(a.isFinishing());

		// Calls the completion listener the activity registered, as if playback ended; the test
		// passes only if that listener works with a null player.
		shadowOf(video(a)).getOnCompletionListener().onCompletion(null);
		assertTrue(a.isFinishing());
		// Pops the next intent the activity started; it must name the game activity.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActionPainting.class.getName(), next.getComponent().getClassName());
	}
}
