/*
 * Tests the start and the end of faceBash without FrontEndTest, so each test builds and destroys
 * its own activity. The first test checks that the worker's looper thread is running and that the
 * splash screen gives way to the grab screen after one touch. The second test checks that
 * destroying the activity ends that thread.
 */
package mcg.games.facebashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startsOnTheSplashScreenAndATouchShowsTheFrontEnd() throws Exception
	{
		ActivityController<faceBash> tController = Robolectric.buildActivity(faceBash.class);
		faceBash tGame = Phone.start(tController);
		// The worker thread object, whose handler's looper thread is checked below.
		facebashThread tWorker = tGame.mFaceBashThread;

		assertTrue(tWorker.mHandler.getLooper().getThread().isAlive());
		assertEquals(View.VISIBLE, tGame.findViewById(R.id.SplashScreen).getVisibility());
		assertEquals(View.GONE, tGame.findViewById(R.id.GrabPlayerScreen).getVisibility());

		Phone.touch(tGame);

		assertTrue(tWorker.mInFrontEnd);
		assertEquals(View.GONE, tGame.findViewById(R.id.SplashScreen).getVisibility());
		assertEquals(View.VISIBLE, tGame.findViewById(R.id.GrabPlayerScreen).getVisibility());
		// Destroyed here because this class has no shared teardown.
		tController.destroy();
	}

	@Test
	public void quittingEndsTheWorkerThread() throws Exception
	{
		ActivityController<faceBash> tController = Robolectric.buildActivity(faceBash.class);
		Thread tWorker = Phone.start(tController).mFaceBashThread.mHandler.getLooper().getThread();

		tController.destroy();
		// The join waits at most 5 s and then returns either way, so isAlive decides the result.
		tWorker.join(5000);
		assertFalse(tWorker.isAlive());
	}
}
