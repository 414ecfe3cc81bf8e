package mcg.games.facebashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/** Starts faceBash as the phone does and waits until its worker thread handles messages. */
	static faceBash start(ActivityController<faceBash> controller) throws InterruptedException
	{
		faceBash tGame = controller.setup().get();
		for (int i = 0; i < 500 && tGame.mFaceBashThread.mHandler == null; i++) Thread.sleep(10);
		idle(tGame);
		return tGame;
	}

	/** Lets the worker handle what is queued for it, then the UI thread show what it posted. */
	static void idle(faceBash game)
	{
		shadowOf(game.mFaceBashThread.mHandler.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsOnTheSplashScreenAndATouchShowsTheFrontEnd() throws Exception
	{
		ActivityController<faceBash> tController = Robolectric.buildActivity(faceBash.class);
		faceBash tGame = start(tController);
		facebashThread tWorker = tGame.mFaceBashThread;

		assertTrue(tWorker.mHandler.getLooper().getThread().isAlive());
		assertEquals(View.VISIBLE, tGame.findViewById(R.id.SplashScreen).getVisibility());
		assertEquals(View.GONE, tGame.findViewById(R.id.GrabPlayerScreen).getVisibility());

		View tContent = tGame.findViewById(android.R.id.content);
		int[] tAt = new int[2];
		tContent.getLocationInWindow(tAt);
		long tNow = SystemClock.uptimeMillis();
		tGame.dispatchTouchEvent(MotionEvent.obtain(tNow, tNow, MotionEvent.ACTION_DOWN,
				tAt[0] + tContent.getWidth() / 2f, tAt[1] + tContent.getHeight() / 2f, 0));
		idle(tGame);

		assertTrue(tWorker.mInFrontEnd);
		assertEquals(View.GONE, tGame.findViewById(R.id.SplashScreen).getVisibility());
		assertEquals(View.VISIBLE, tGame.findViewById(R.id.GrabPlayerScreen).getVisibility());
		tController.destroy();
	}
}
