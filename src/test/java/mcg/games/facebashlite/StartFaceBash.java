/*
 * Launches faceBash under Robolectric without touching it, so the splash screen is showing. It
 * draws the decor view into a bitmap of the same size and writes that bitmap as a PNG to
 * target/start.png.
 */
package mcg.games.facebashlite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example, not a test: Robolectric is the phone and launches faceBash, and what the
 * screen shows is saved as target/start.png. Run it with: mvn -q test -Dtest=StartFaceBash
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartFaceBash
{
	@Test
	public void start() throws Exception
	{
		// Phone.start waits for the worker but does not touch the screen.
		faceBash tGame = Phone.start(Robolectric.buildActivity(faceBash.class));
		View tScreen = tGame.getWindow().getDecorView();
		Bitmap tShot = Bitmap.createBitmap(tScreen.getWidth(), tScreen.getHeight(), Bitmap.Config.ARGB_8888);
		tScreen.draw(new Canvas(tShot));
		// The path is relative to the working directory, and opening it throws if target does not
		// exist there.
		try (FileOutputStream tOut = new FileOutputStream("target/start.png"))
		{
			tShot.compress(Bitmap.CompressFormat.PNG, 100, tOut);
		}
		System.out.println("The screen is in target/start.png");
	}
}
