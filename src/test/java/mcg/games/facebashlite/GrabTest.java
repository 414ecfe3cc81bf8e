/*
 * Tests grabbing fighters by contact name. Contacts are faked through Phone.addContact and
 * Robolectric's content resolver. A grab either shows the photo on the fighter and reveals its
 * Edit button, or shows the couldn't-sync dialog and clears the fighter. Fight appears only while
 * both fighters hold a photo.
 */
package mcg.games.facebashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GrabTest extends FrontEndTest
{
	private ContentResolver mContacts;

	@Before
	public void openContacts()
	{
		mContacts = mGame.getContentResolver();
	}

	private int visibility(int id)
	{
		return mGame.findViewById(id).getVisibility();
	}

	@Test
	public void eachFighterShowsItsContactsPhotoAndBothGiveTheFight()
	{
		Phone.addContact(mContacts, "Alice", 7, Phone.photo(80, 60, Color.RED));
		Phone.grab(mGame, 1, "Alice");

		// The fighter shows the photo at its own size, 80 by 60, without scaling.
		assertEquals(80, Phone.image(mGame, R.id.Fighter01).getWidth());
		assertEquals(60, Phone.image(mGame, R.id.Fighter01).getHeight());
		assertEquals(Color.RED, Phone.image(mGame, R.id.Fighter01).getPixel(40, 30));
		assertEquals(View.VISIBLE, visibility(R.id.EditPlayer1Button));
		// With one fighter grabbed, Fight stays hidden.
		assertEquals(View.INVISIBLE, visibility(R.id.button_Fight));

		Phone.addContact(mContacts, "Bob", 9, Phone.photo(50, 70, Color.BLUE));
		Phone.grab(mGame, 2, "Bob");

		assertEquals(50, Phone.image(mGame, R.id.Fighter02).getWidth());
		assertEquals(Color.BLUE, Phone.image(mGame, R.id.Fighter02).getPixel(25, 35));
		// Grabbing fighter 2 leaves fighter 1's photo as it was.
		assertEquals(80, Phone.image(mGame, R.id.Fighter01).getWidth());
		assertEquals(View.VISIBLE, visibility(R.id.EditPlayer2Button));
		assertEquals(View.VISIBLE, visibility(R.id.button_Fight));
	}

	/**
	 * Expects the couldn't-sync dialog, fighter 1 emptied, and its Edit button and Fight hidden.
	 * It then presses the neutral button and checks that the dialog closes.
	 */
	private void assertCouldntSync()
	{
		AlertDialog tDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tDialog.isShowing());
		assertEquals(mGame.getString(R.string.couldnt_sync), shadowOf(tDialog).getMessage().toString());
		assertNull(Phone.image(mGame, R.id.Fighter01));
		assertEquals(View.INVISIBLE, visibility(R.id.EditPlayer1Button));
		assertEquals(View.INVISIBLE, visibility(R.id.button_Fight));

		tDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Phone.idle(mGame);
		assertFalse(tDialog.isShowing());
	}

	@Test
	public void anUnknownNameOrAContactWithoutAPhotoCouldntSync()
	{
		Phone.addContact(mContacts, "Bob", 9, Phone.photo(50, 70, Color.BLUE));
		Phone.grab(mGame, 2, "Bob");
		Phone.addContact(mContacts, "Alice", 7, Phone.photo(80, 60, Color.RED));
		Phone.grab(mGame, 1, "Alice");
		assertEquals(View.VISIBLE, visibility(R.id.button_Fight));

		// no contact by that name: the contacts answer with no rows
		shadowOf(mContacts).setCursor(Phone.cursor(BaseColumns._ID));
		Phone.grab(mGame, 1, "Nobody");
		assertCouldntSync();

		// Grabbing Alice again works after the failure, because the data rows are still Alice's
		// and she has a photo.
		Phone.grab(mGame, 1, "Alice");
		assertEquals(View.VISIBLE, visibility(R.id.button_Fight));
		// Carol has no photo, so the data rows are now empty. Any grab fails from here on, since
		// those rows answer every contact.
		Phone.addContact(mContacts, "Carol", 8, null);
		Phone.grab(mGame, 1, "Carol");
		assertCouldntSync();
	}
}
