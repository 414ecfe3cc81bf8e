/*
 * Base class for tests that begin at the front end. It builds the faceBash activity, starts it
 * through Phone.startFrontEnd, which also touches the splash away, and destroys it after each
 * test. Robolectric runs with native graphics so bitmaps hold real pixels, and with
 * Phone.ShadowMedia so contact photos are decoded from registered streams.
 */
package mcg.games.facebashlite;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Each test starts with the game at its front end, with real photos, and quits it after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.ShadowMedia.class)
abstract class FrontEndTest
{
	/**
	 * Kept so quit can destroy the same activity that startGame built.
	 */
	private ActivityController<faceBash> mController;
	/**
	 * Package-private so the subclasses can drive the game.
	 */
	faceBash mGame;

	@Before
	public void startGame() throws Exception
	{
		mController = Robolectric.buildActivity(faceBash.class);
		mGame = Phone.startFrontEnd(mController);
	}

	@After
	public void quit()
	{
		mController.destroy();
	}
}
