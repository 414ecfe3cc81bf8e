/*
 * Test helpers that play the phone's part. They start faceBash and wait for its worker thread,
 * fake contacts and their photos in Robolectric's content resolver, and send touches and clicks.
 * After each input they drain the worker's looper and then the main looper, so the screens are
 * settled before the test reads them. ShadowMedia replaces MediaStore's getBitmap so that photos
 * come from the streams addContact registers.
 */
package mcg.games.facebashlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;

/** The phone's part in the tests: starting the game, its contacts, and pressing its buttons. */
class Phone
{
	/** Starts faceBash as the phone does and waits until its worker thread handles messages. */
	static faceBash start(ActivityController<faceBash> controller) throws InterruptedException
	{
		faceBash tGame = controller.setup().get();
		// The worker creates its handler on its own thread. This polls up to 500 × 10 ms, which is
		// 5 s, and a handler still null after that makes idle throw.
		for (int i = 0; i < 500 && tGame.mFaceBashThread.mHandler == null; i++) Thread.sleep(10);
		idle(tGame);
		return tGame;
	}

	/** Lets the worker handle what is queued for it, then the UI thread show what it posted. */
	static void idle(faceBash game)
	{
		// The worker runs first because it posts to the UI thread. Draining the main looper
		// afterwards shows those posts.
		shadowOf(game.mFaceBashThread.mHandler.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the middle of the screen, below any action bar. */
	static void touch(faceBash game)
	{
		View tContent = game.findViewById(android.R.id.content);
		int[] tAt = new int[2];
		tContent.getLocationInWindow(tAt);
		// Getting the location in the window adds the action bar's offset, and the event goes to
		// the decor view, which works in window coordinates.
		touch(game, game.getWindow().getDecorView(), MotionEvent.ACTION_DOWN,
				tAt[0] + tContent.getWidth() / 2f, tAt[1] + tContent.getHeight() / 2f);
	}

	/** Sends one touch event to a view and lets the game answer. */
	static void touch(faceBash game, View view, int action, float x, float y)
	{
		long tNow = SystemClock.uptimeMillis();
		// The down time and the event time are both now, with no meta keys.
		view.dispatchTouchEvent(MotionEvent.obtain(tNow, tNow, action, x, y, 0));
		idle(game);
	}

	/** Starts the game and touches the splash screen away, as a player does. */
	static faceBash startFrontEnd(ActivityController<faceBash> controller) throws InterruptedException
	{
		faceBash tGame = start(controller);
		touch(tGame);
		return tGame;
	}

	/** A photo of one colour. */
	static Bitmap photo(int width, int height, int color)
	{
		Bitmap tPhoto = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		tPhoto.eraseColor(color);
		return tPhoto;
	}

	/**
	 * Puts a contact in the phone's contacts; photo null gives a contact without a photo. The
	 * data rows answer every contact alike, so the last contact added decides if one is found.
	 */
	static void addContact(ContentResolver resolver, String name, long id, Bitmap photo)
	{
		// The name lookup address answers one row, the contact's id.
		shadowOf(resolver).setCursor(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, name),
				cursor(BaseColumns._ID, String.valueOf(id)));
		// The data rows answer for every contact. An empty cursor makes the contact one without a
		// photo.
		shadowOf(resolver).setCursor(ContactsContract.Data.CONTENT_URI,
				photo == null ? cursor(BaseColumns._ID) : cursor(BaseColumns._ID, String.valueOf(id)));
		if (photo != null)
		{
			ByteArrayOutputStream tBytes = new ByteArrayOutputStream();
			// Encodes the photo once as a PNG at quality 100. The supplier builds a new stream on
			// every open, so the photo can be read more than once.
			photo.compress(Bitmap.CompressFormat.PNG, 100, tBytes);
			shadowOf(resolver).registerInputStreamSupplier(
					Uri.parse("content://com.android.contacts/contacts/" + id + "/photo"),
					() -> new ByteArrayInputStream(tBytes.toByteArray()));
		}
	}

	static RoboCursor cursor(String column, String... rows)
	{
		RoboCursor tCursor = new RoboCursor();
		tCursor.setColumnNames(Collections.singletonList(column));
		// One column; each argument becomes a row holding one value. No arguments give an empty
		// cursor.
		Object[][] tResults = new Object[rows.length][];
		for (int i = 0; i < rows.length; i++) tResults[i] = new Object[] { rows[i] };
		tCursor.setResults(tResults);
		return tCursor;
	}

	/** Presses a button and lets the game answer. */
	static void press(faceBash game, int id)
	{
		game.findViewById(id).performClick();
		idle(game);
	}

	/** Types the name in the player's victim field and presses the player's Grab button. */
	static void grab(faceBash game, int player, String name)
	{
		// player is 1 or 2 and indexes the worker's name fields from 0.
		game.mFaceBashThread.mVictimName[player - 1].setText(name);
		press(game, player == 1 ? R.id.GrabPlayer1Button : R.id.GrabPlayer2Button);
	}

	/** The bitmap an image view shows, or null. */
	static Bitmap image(faceBash game, int id)
	{
		// Expects a BitmapDrawable or nothing. Any other drawable throws a ClassCastException.
		BitmapDrawable tImage = (BitmapDrawable) ((ImageView) game.findViewById(id)).getDrawable();
		return tImage == null ? null : tImage.getBitmap();
	}

	/** What the SDK's getBitmap does: decodes the image at the address. */
	@Implements(MediaStore.Images.Media.class)
	public static class ShadowMedia
	{
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException
		{
			try (InputStream tIn = resolver.openInputStream(uri))
			{
				// Decodes whatever stream the resolver was given for the address.
				// try-with-resources closes the stream even when decoding fails.
				return BitmapFactory.decodeStream(tIn);
			}
		}
	}
}
