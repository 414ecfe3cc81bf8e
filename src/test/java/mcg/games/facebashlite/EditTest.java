/*
 * Checks the edit screen's crop of a contact photo: mirror, dragging, the size bar and Done, each
 * step read back from the EditSmallImage preview. The photo is 1000 by 750, red on its left half
 * and blue on its right half, so the colour at a pixel of the crop shows which part of the photo
 * the crop covers. The test ends by reopening the editor to see that the mirror setting was kept.
 */
package mcg.games.facebashlite;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;

public class EditTest extends FrontEndTest
{
	@Test
	public void dragSizeMirrorAndDoneMakeTheCropTheFightersImage()
	{
		// a landscape photo larger than the view, red on the left, blue on the right
		Bitmap tPhoto = Phone.photo(1000, 750, Color.RED);
		Paint tBlue = new Paint();
		tBlue.setColor(Color.BLUE);
		// Paints the right half, x 500 to 1000, blue, so mirroring swaps which side is red.
		new Canvas(tPhoto).drawRect(500, 0, 1000, 750, tBlue);
		Phone.addContact(mGame.getContentResolver(), "Alice", 7, tPhoto);
		Phone.grab(mGame, 1, "Alice");
		Phone.press(mGame, R.id.EditPlayer1Button);

		assertEquals(View.VISIBLE, mGame.findViewById(R.id.EditScreen).getVisibility());
		assertEquals(View.GONE, mGame.findViewById(R.id.GrabPlayerScreen).getVisibility());
		EditView tEdit = (EditView) mGame.findViewById(R.id.EditView);
		// The crop starts as a square as tall as the photo, about 750 pixels.
		assertEquals(750, Phone.image(mGame, R.id.EditSmallImage).getHeight(), 2);

		// Mirror at the starting square, and a drag to the right edge, keep the crop inside
		Phone.press(mGame, R.id.button_EditMirror);
		Phone.touch(mGame, tEdit, MotionEvent.ACTION_MOVE, tEdit.getWidth() - 1, 1);
		// Dragging to the right edge keeps the 750 square inside the mirrored photo, from x 250 to
		// 1000. Crop pixel 700 is photo x 950, which lies in the mirrored red half.
		assertEquals(Color.RED, Phone.image(mGame, R.id.EditSmallImage).getPixel(700, 700));

		SeekBar tSize = (SeekBar) mGame.findViewById(R.id.FaceSizeBar);
		tSize.setProgress(50);
		Phone.idle(mGame);
		Bitmap tHalf = Phone.image(mGame, R.id.EditSmallImage);
		// At progress 50 the square is half the photo's height: 375.
		assertEquals(375, tHalf.getWidth(), 2);
		tSize.setProgress(5);
		Phone.idle(mGame);
		// At progress 5 the test expects the crop to stay as it was at 50.
		assertEquals(tHalf, Phone.image(mGame, R.id.EditSmallImage));

		// a square across the middle of the mirrored photo: blue on its left, red on its right
		Phone.touch(mGame, tEdit, MotionEvent.ACTION_MOVE, tEdit.mBorderX + tEdit.mWidth / 2, tEdit.mHeight / 2);
		Bitmap tCrop = Phone.image(mGame, R.id.EditSmallImage);
		assertEquals(Color.BLUE, tCrop.getPixel(0, 0));
		assertEquals(Color.RED, tCrop.getPixel(tCrop.getWidth() - 1, 0));

		Phone.press(mGame, R.id.button_EditDone);
		assertEquals(tCrop, Phone.image(mGame, R.id.Fighter01));
		assertEquals(View.GONE, mGame.findViewById(R.id.EditScreen).getVisibility());
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.GrabPlayerScreen).getVisibility());

		// editing again mirrors the photo as the fighter was left
		Phone.press(mGame, R.id.EditPlayer1Button);
		assertEquals(Color.BLUE, Phone.image(mGame, R.id.EditSmallImage).getPixel(0, 0));
	}
}
