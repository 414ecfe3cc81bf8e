/*
 * Fight tests that start after both fighters are grabbed and Fight is pressed. The fight is run to
 * its end by advancing the main looper's clock. drawFight renders FightView into a bitmap and
 * records every string it draws, in order. The tests read the winner, the scores and the menu
 * entries from that order, and they read the sounds from the shadowed SoundPool of the worker's
 * sound manager. Touches on the upper or lower half of the finished fight screen choose a rematch
 * or a new match.
 */
package mcg.games.facebashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

public class FightTest extends FrontEndTest
{
	private FightView mFightView;
	/**
	 * The last frame drawn by drawFight; the pixel checks read it.
	 */
	private Bitmap mScreen;

	@Before
	public void grabBothFightersAndFight()
	{
		Phone.addContact(mGame.getContentResolver(), "Alice", 7, Phone.photo(80, 60, Color.RED));
		Phone.grab(mGame, 1, "Alice");
		Phone.addContact(mGame.getContentResolver(), "Bob", 9, Phone.photo(50, 70, Color.BLUE));
		Phone.grab(mGame, 2, "Bob");
		Phone.press(mGame, R.id.button_Fight);
		mFightView = (FightView) mGame.findViewById(R.id.FightView);
	}

	/** Runs the fight's 20 ms ticks past the longest fight, 799 ticks. */
	private void fightToTheEnd()
	{
		// 799 ticks × 20 ms is 15.98 s, so 17 s passes the end of any fight.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
	}

	/** Draws the fight screen as the phone does and returns the texts drawn on it. */
	private List<String> drawFight()
	{
		List<String> tTexts = new ArrayList<String>();
		mScreen = Bitmap.createBitmap(mFightView.getWidth(), mFightView.getHeight(), Bitmap.Config.ARGB_8888);
		// A Canvas subclass that logs each drawText string before drawing it, so the list keeps
		// the order in which the view drew its texts.
		mFightView.draw(new Canvas(mScreen) {
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				tTexts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return tTexts;
	}

	private int playedWhacks(ShadowSoundPool sounds)
	{
		int tPlayed = 0;
		// Sums playbacks over five ids counted up from R.raw.whack1, reading the whack sounds as
		// consecutive resource ids.
		for (int i = 0; i < 5; i++) tPlayed += sounds.getResourcePlaybacks(R.raw.whack1 + i).size();
		return tPlayed;
	}

	@Test
	public void theFightEndsWithAWinnerAndARematchKeepsTheScores()
	{
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.FightScreen).getVisibility());
		assertEquals(View.GONE, mGame.findViewById(R.id.GrabPlayerScreen).getVisibility());
		String tWinnerText = ((TextView) mGame.findViewById(R.id.winner_text)).getText().toString();
		assertTrue(tWinnerText, tWinnerText.matches("(Alice|Bob) wins!"));
		// each face on its fighter, the second fighter mirrored: the face's middle in the first frame
		drawFight();
		// The first frame is read as 240 pixels wide and centred. The first face's middle is 60
		// from its left, the mirrored second face's middle is 60 from its right, and both are 107
		// (23 + 84) down.
		int tFrameX = mFightView.getWidth() / 2 - 120;
		assertEquals(Color.RED, mScreen.getPixel(tFrameX + 60, 23 + 84));
		assertEquals(Color.BLUE, mScreen.getPixel(tFrameX + 240 - 60, 23 + 84));
		// mSoundPool is private, so reflection fetches the pool in order to shadow it and count
		// plays.
		ShadowSoundPool tSounds = shadowOf((SoundPool) ReflectionHelpers.getField(mGame.mFaceBashThread.mSoundManager, "mSoundPool"));

		fightToTheEnd();
		List<String> tTexts = drawFight();
		assertTrue(playedWhacks(tSounds) > 0);
		// In the drawn order, 0 is the winner line, 2 is rematch, 4 is new match, and 6 and 8 are
		// the two scores. The texts between them are not checked.
		int tScore1 = Integer.parseInt(tTexts.get(6));
		int tScore2 = Integer.parseInt(tTexts.get(8));
		// After one fight exactly one point has been given.
		assertEquals(1, tScore1 + tScore2);
		assertEquals((tScore1 == 1 ? "Alice" : "Bob") + " wins!", tTexts.get(0));
		assertEquals(mGame.getString(R.string.rematch), tTexts.get(2));
		assertEquals(mGame.getString(R.string.new_match), tTexts.get(4));

		// the upper half: the same faces fight again
		Phone.touch(mGame, mFightView, MotionEvent.ACTION_DOWN, mFightView.getWidth() / 2f, mFightView.getHeight() / 4f);
		assertTrue(drawFight().isEmpty());
		fightToTheEnd();
		tTexts = drawFight();
		assertEquals(2, Integer.parseInt(tTexts.get(6)) + Integer.parseInt(tTexts.get(8)));
	}

	@Test
	public void aNewMatchPromotesTheFullVersionAndShowsTheFrontEnd()
	{
		fightToTheEnd();
		drawFight();
		// A touch three quarters down, in the lower half, chooses a new match.
		Phone.touch(mGame, mFightView, MotionEvent.ACTION_DOWN, mFightView.getWidth() / 2f, mFightView.getHeight() * 3 / 4f);

		assertEquals(View.GONE, mGame.findViewById(R.id.FightScreen).getVisibility());
		assertEquals(View.GONE, mGame.findViewById(R.id.winner_text).getVisibility());
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.GrabPlayerScreen).getVisibility());
		AlertDialog tDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mGame.getString(R.string.promotion), shadowOf(tDialog).getMessage().toString());

		// The positive button should close the promotion and open the full version's market page.
		tDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle(mGame);
		assertFalse(tDialog.isShowing());
		Intent tMarket = shadowOf(mGame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tMarket.getAction());
		assertEquals("market://details?id=mcg.games.facebash", tMarket.getDataString());
	}
}
