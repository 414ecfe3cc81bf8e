package mcg.games.facebashlite;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.ShadowMedia.class)
public class EditTest
{
	private ActivityController<faceBash> mController;
	private faceBash mGame;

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

	private Bitmap image(int id)
	{
		return ((BitmapDrawable) ((ImageView) mGame.findViewById(id)).getDrawable()).getBitmap();
	}

	private void press(int id)
	{
		mGame.findViewById(id).performClick();
		Phone.idle(mGame);
	}

	private void drag(View view, float x, float y)
	{
		long tNow = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(tNow, tNow, MotionEvent.ACTION_MOVE, x, y, 0));
		Phone.idle(mGame);
	}

	@Test
	public void dragSizeMirrorAndDoneMakeTheCropTheFightersImage()
	{
		// a landscape photo larger than the view, red on the left, blue on the right
		Bitmap tPhoto = Phone.photo(1000, 750, Color.RED);
		Paint tBlue = new Paint();
		tBlue.setColor(Color.BLUE);
		new Canvas(tPhoto).drawRect(500, 0, 1000, 750, tBlue);
		Phone.addContact(mGame.getContentResolver(), "Alice", 7, tPhoto);
		Phone.grab(mGame, 1, "Alice");
		press(R.id.EditPlayer1Button);

		assertEquals(View.VISIBLE, mGame.findViewById(R.id.EditScreen).getVisibility());
		assertEquals(View.GONE, mGame.findViewById(R.id.GrabPlayerScreen).getVisibility());
		EditView tEdit = (EditView) mGame.findViewById(R.id.EditView);
		assertEquals(750, image(R.id.EditSmallImage).getHeight(), 2);

		// Mirror at the starting square, and a drag to the right edge, keep the crop inside
		press(R.id.button_EditMirror);
		drag(tEdit, tEdit.getWidth() - 1, 1);
		assertEquals(Color.RED, image(R.id.EditSmallImage).getPixel(700, 700));

		SeekBar tSize = (SeekBar) mGame.findViewById(R.id.FaceSizeBar);
		tSize.setProgress(50);
		Phone.idle(mGame);
		Bitmap tHalf = image(R.id.EditSmallImage);
		assertEquals(375, tHalf.getWidth(), 2);
		tSize.setProgress(5);
		Phone.idle(mGame);
		assertEquals(tHalf, image(R.id.EditSmallImage));

		// a square across the middle of the mirrored photo: blue on its left, red on its right
		drag(tEdit, tEdit.mBorderX + tEdit.mWidth / 2, tEdit.mHeight / 2);
		Bitmap tCrop = image(R.id.EditSmallImage);
		assertEquals(Color.BLUE, tCrop.getPixel(0, 0));
		assertEquals(Color.RED, tCrop.getPixel(tCrop.getWidth() - 1, 0));

		press(R.id.button_EditDone);
		assertEquals(tCrop, image(R.id.Fighter01));
		assertEquals(View.GONE, mGame.findViewById(R.id.EditScreen).getVisibility());
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.GrabPlayerScreen).getVisibility());

		// editing again mirrors the photo as the fighter was left
		press(R.id.EditPlayer1Button);
		assertEquals(Color.BLUE, image(R.id.EditSmallImage).getPixel(0, 0));
	}
}
