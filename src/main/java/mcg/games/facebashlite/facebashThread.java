/*
 * Runs the game's control logic on its own thread, separate from the thread that draws the views.
 * run() attaches click and seek-bar listeners to mGame, creates the two fighters, then starts a
 * Looper whose Handler sends MT_CLICK messages to onClick and stops on MT_KILL. Clicks look up a
 * contact photo by the typed name, open the photo editor, or start a fight. Visibility, text and
 * image changes are not made here but posted as faceBash.GUI_Message objects to mGame.mHandler.
 * Player numbers 1 and 2 map to array slots 0 and 1. ctx and every view field must be assigned
 * before run(), which uses them straight away.
 */
package mcg.games.facebashlite;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;

//***************************************************************************
//***************************************************************************
//***************************************************************************
public class facebashThread implements Runnable
{
	//=======================================================================
	public facebashThread(faceBash GameIn) { mGame = GameIn; }

	//=======================================================================
	//																DATA
	//=======================================================================
    private static final String TAG = "Facebash Thread";

	/**
	 * Each two-slot array holds one entry per player, indexed by player number minus one.
	 */
	public EditText		      [] mVictimName = new EditText[2];
	public Button                [] mGrabButton = new Button[2];  
	public Button                [] mEditButton = new Button[2];  

	public ImageView		       [] mFighterImage = new ImageView[2];  
	/**
	 * A non-null slot means that player has a loaded photo; GrabPlayer checks the other slot to
	 * decide whether the fight button may appear.
	 */
	private Uri			   [] mPlayerUri = new Uri[2];
	public Bitmap		   [] mFighterBitmap = new Bitmap[2];
	
	int mID;
	private String getId()
    {
        return String.valueOf(mID);
    }
	
	//=======================================================================
	// Dialogs
    //=======================================================================
	AlertDialog mNoContactDialog;
	/**
	 * Builds a dialog that can't be cancelled and shows it; the OK button dismisses it through
	 * mNoContactDialog, which holds the dialog most recently created.
	 */
	private void NoContactFound() 
	{
	    final AlertDialog.Builder builder = new AlertDialog.Builder(mGame);
	    builder.setMessage(R.string.couldnt_sync)
	           .setCancelable(false)
	           .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
	           {
	               public void onClick(DialogInterface dialog, int id) 
	               {
	                    mNoContactDialog.dismiss();
	               }
	           });
	    mNoContactDialog = builder.create();
	    mNoContactDialog.show();	    
	}	
	
    //=======================================================================
	public Context             ctx;
	/**
	 * Checks that the contact has a photo-type row in the Data table, then returns the contact's
	 * photo sub-URI, e.g. "42" gives the Contacts URI with /42/photo appended. The photo row
	 * itself is not read. Returns null on a null cursor, no matching row, or any exception from
	 * the query.
	 */
	public Uri getPhotoUri(String contactId)
	{
	    try 
	    {
	        // contactId is joined unquoted into the selection, so it must be numeric text such as
	        // a row _ID.
	        Cursor cur = ctx.getContentResolver().query(
	                ContactsContract.Data.CONTENT_URI,
	                null,
	                ContactsContract.Data.CONTACT_ID
	                        + "="
	                        + contactId
	                        + " AND "
	                        + ContactsContract.Data.MIMETYPE
	                        + "='"
	                        + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
	                        + "'", null, null);
	        if (cur != null) 
	        {
	            if (!cur.moveToFirst()) 
	            {
	                Log.d(TAG, "No photo for ID " + contactId);
	                cur.close();
	                return null; // no photo
	            }
	            cur.close();
	        }
	        else 
	        {
	            return null; // error in cursor process
	        }
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	        return null;
	    }
	
	    Log.d(TAG, "Found photo for ID " + contactId);
	    // Long.parseLong runs outside the try, so contactId must parse as a long.
	    Uri person = ContentUris.withAppendedId(
	            ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
	    Uri photo = Uri.withAppendedPath(person,
	            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	    return photo;
	}

	//=======================================================================
	// Fighting logic
    //=======================================================================
	public void doneFight(boolean tRematch)
	{
		// A rematch restarts inside the fight view and keeps the fight screen shown; otherwise
		// every fight element is hidden and the front end is shown.
		if (tRematch) mFightView.StartRematch(); 
		else
		{
			GUI_Hide(mFightScreen, View.GONE);
			GUI_Hide(mFightView, View.GONE);
			GUI_Hide(mWinnerText, View.GONE);
			GUI_Hide(mFrontEndScreen, View.VISIBLE);
		}
		
	}
	
	//=======================================================================
	public void GrabPlayer(int tPlayerID)
	{
		String tID = "1";
	    // The filter URI matches contacts against the typed name; only the first row's _ID is
	    // used.
	    Uri tPhoneLookupUri = Uri.withAppendedPath(
	    		ContactsContract.Contacts.CONTENT_FILTER_URI, 
	    		mVictimName[tPlayerID-1].getText().toString() 
	            );
	    Cursor cur = ctx.getContentResolver().query(
	    		tPhoneLookupUri,
	    		new String[] { BaseColumns._ID  }, null, null, null);
	
	    // The slot is cleared before lookup, so every failure path leaves this player unselected
	    // and blocks the other player's fight-button check.
	    mPlayerUri[tPlayerID-1] = null;
	
	    if (cur != null) 
	    {
	        // No matching contact: clear the picture, hide fight and edit buttons, and show the
	        // dialog.
	        if (!cur.moveToFirst()) { 
	            // NO match found
	        	Log.d(TAG, "No contact for ID " + tID);
	        	SetFighterImage(tPlayerID, null);
	        	GUI_Hide(mFightButton, View.INVISIBLE);
	        	GUI_Hide(mEditButton[tPlayerID-1], View.INVISIBLE);
	        	NoContactFound();
	        }
	        else
	        {
	            // Found a match
	        	tID = cur.getString(0);
	        	Log.d(TAG, "Found contact " + cur.getString(0));
	            // A contact without a photo gets the same treatment as no contact at all.
	            mPlayerUri[tPlayerID-1] = getPhotoUri(tID);
	            
	            if(mPlayerUri[tPlayerID-1] == null)
	            {
		        	GUI_Hide(mFightButton, View.INVISIBLE);
		        	GUI_Hide(mEditButton[tPlayerID-1], View.INVISIBLE);
	            	SetFighterImage(tPlayerID, null);
	        		NoContactFound();
	            }
	            else
	            {
		            try
		            {
		            	// Resets this fighter's placement (no flip, origin, scale 1) so edits made
		            	// to a previous photo don't carry over.
		            	mFightView.mFighter[tPlayerID-1].flip = false;
		            	mFightView.mFighter[tPlayerID-1].y = mFightView.mFighter[tPlayerID-1].x = 0;
		            	mFightView.mFighter[tPlayerID-1].scale = 1.0f;
			            // Loads the full photo as a bitmap from the content URI; may throw
			            // IOException, handled below.
			            mFighterBitmap[tPlayerID-1] = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), mPlayerUri[tPlayerID-1]);
						SetFighterImage(tPlayerID, mFighterBitmap[tPlayerID-1]);
						GUI_Hide(mEditButton[tPlayerID-1], View.VISIBLE);
						
						// Check if we can fight
						
						if(mPlayerUri[1-(tPlayerID-1)] != null)
						{
							// Shown only when the other slot also holds a URI: 1-(tPlayerID-1)
							// gives slot 1 for player 1 and slot 0 for player 2.
							GUI_Hide(mFightButton, View.VISIBLE);
						}
		            } catch (IOException e) {
		                // Also catches FileNotFoundException, which is an IOException.
		                e.printStackTrace();
		                // Clearing the slot after a failed load keeps the other player from
		                // enabling the fight button against a missing picture.
		                mPlayerUri[tPlayerID-1] = null;
		                GUI_Hide(mFightButton, View.INVISIBLE);
		                GUI_Hide(mEditButton[tPlayerID-1], View.INVISIBLE);
		            }	            	
	            }
	        	
	        }
	        // The cursor is closed here for both the match and the no-match paths.
	        cur.close();
	    }
	    else
	    {
    	GUI_Hide(mFightButton, View.INVISIBLE);
    	GUI_Hide(mEditButton[tPlayerID-1], View.INVISIBLE);
	    	SetFighterImage(tPlayerID, null);
	        NoContactFound();
	    }
	    
	}

	//=======================================================================
	public void SetFighterImage(int tID, Bitmap bitmap)
	{
		// Keeps the bitmap for Fight() and posts it to the image view; null clears both.
		mFighterBitmap[tID-1] = bitmap;
		GUI_SetImage(mFighterImage[tID-1], bitmap);
	}

	//=======================================================================
	// Editing an image
    //=======================================================================
	public LinearLayout mEditScreen;
	public EditView mEditView;
	
	/**
	 * Hands this thread and the player number to the edit view, then loads that player's photo
	 * URI. Load errors are only printed, and the screen switch still happens. The edit button is
	 * visible only after a successful grab, so the URI is normally set.
	 */
	public void EditPlayer(int tID)
	{
		mEditView.startEditing(this, tID);
		try {
			mEditView.setImage(mPlayerUri[tID-1]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		GUI_Hide(mFrontEndScreen, View.GONE);
		GUI_Hide(mEditScreen, View.VISIBLE);
	}
	
	//=======================================================================
	public void DoneEditing()
	{
		// Returns from the edit screen to the front end without touching player data.
		GUI_Hide(mEditScreen, View.GONE);
		GUI_Hide(mFrontEndScreen, View.VISIBLE);
	}


	//=======================================================================
	public Button mFightButton;
	public TextView mWinnerText;
	/**
	 * The winner is chosen before any animation: Math.random() gives a value in [0,1), so values
	 * above 0.5 mean player 2 and all others player 1. The winner text is posted and made visible
	 * at once.
	 */
	private void Fight()
	{
		int tWinner = 1;
		if (Math.random() > 0.5) tWinner = 2;

		GUI_SetText(mWinnerText,
				mVictimName[tWinner-1].getText().toString() + " " + ctx.getString(R.string.text_wins));
		GUI_Hide(mWinnerText, View.VISIBLE);
		
		// Set stuff up
		
		GUI_Hide(mFrontEndScreen, View.GONE);
		GUI_Hide(mFightScreen, View.VISIBLE);
		GUI_Hide(mFightView, View.VISIBLE);
		
		// Copies each player's bitmap and name into the fight view's fighters before StartFight,
		// which receives this thread.
		mFightView.mFighter[0].mBitmap = mFighterBitmap[0];
		mFightView.mFighter[0].mName = mVictimName[0].getText().toString();
		
		mFightView.mFighter[1].mBitmap = mFighterBitmap[1];
		mFightView.mFighter[1].mName = mVictimName[1].getText().toString();
		
		mFightView.StartFight(this);
		// postInvalidate may be called from a thread other than the UI thread, unlike invalidate.
		mFightScreen.postInvalidate();
		
		// And now just wait for something to happen
	}
	
	//=======================================================================
	
	//=======================================================================
	// Front-end screen
    //=======================================================================
	public RelativeLayout mFrontEndScreen;
	public ImageView mSplashScreenImage;
	public LinearLayout mSplashScreen;
	/**
	 * Set only by StartFrontEnd in this class.
	 */
	public boolean mInFrontEnd = false;

	//=======================================================================
	public void StartFrontEnd()
	{
		GUI_Hide(mSplashScreen, View.GONE);
		GUI_Hide(mFrontEndScreen, View.VISIBLE);
		mInFrontEnd = true;
	}
	
	//=======================================================================
	//								CLICK HANDLING
	//=======================================================================
	public enum MessageType 	
	{	
		/**
		 * The handler in run acts on MT_CLICK and MT_KILL; any other type falls through the switch
		 * with no effect.
		 */
		MT_CLICK,	
		MT_TOUCH,
		MT_KILL
	}
	
	//=======================================================================
	public class FacebashMessage
	{
		/**
		 * Carried in Message.obj; v is the view involved and m the touch event, if any.
		 */
		public MessageType type;
		public View v;
		public MotionEvent m;
	}
	
	//=======================================================================
	public void OnTouch(View v)
	{
		// Only a touch on the splash screen has an effect: it moves to the front end.
		if(v == mSplashScreen)
		{
			StartFrontEnd();
		}
	}
	
	//=======================================================================
	public void onClick(View v) 
	{
	
		// Matches the clicked view by identity; index 0 buttons act for player 1 and index 1
		// buttons for player 2. mEditView is dereferenced only when none of the earlier buttons
		// matched.
		if(v == mGrabButton[0]) GrabPlayer(1);
		else if (v == mGrabButton[1]) GrabPlayer(2);
		else if(v == mEditButton[0]) EditPlayer(1);
		else if (v == mEditButton[1]) EditPlayer(2);
		
		else if (v == mFightButton) Fight();
		
		else if (v == mEditView.mEditDoneButton) mEditView.Done();
		else if (v == mEditView.mEditMirrorButton) mEditView.Mirror();
		
	}
	

	//=======================================================================
	faceBash mGame;

	public FightView mFightView;
	public LinearLayout mFightScreen;
	public SoundManager mSoundManager;
	
	//=======================================================================
	// Thread entry point
	//=======================================================================
	public void run() 
	{
		
		// mGame receives all click and seek-bar callbacks, so its type must implement both
		// listener interfaces.
		mGrabButton[0].setOnClickListener(mGame);
		mGrabButton[1].setOnClickListener(mGame);

		mEditButton[0].setOnClickListener(mGame);
		mEditButton[1].setOnClickListener(mGame);

		mEditView.mEditDoneButton.setOnClickListener(mGame);
		mEditView.mEditMirrorButton.setOnClickListener(mGame);
		mEditView.mSizeBar.setOnSeekBarChangeListener(mGame);

		mFightButton.setOnClickListener(mGame);

		// The fighters are inner instances of mFightView and must exist before GrabPlayer or Fight
		// touch them.
		mFightView.mFighter = new FightView.Fighter[2];
		mFightView.mFighter[0] = mFightView.new Fighter();
		mFightView.mFighter[1] = mFightView.new Fighter();

    	// The looper switch
		
        Looper.prepare();

        // Created after Looper.prepare, so it binds to this thread's queue; mHandler is null until
        // this point.
        mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
            	// Every message sent to this handler must carry a FacebashMessage in obj, or the
            	// cast throws.
            	FacebashMessage tMessage = (FacebashMessage)msg.obj;
               
            	switch(tMessage.type)
            	{
           	
	            	case MT_CLICK : 
	            	{
	            		onClick(tMessage.v);
	            		break;
	            	}
	            	
	            	case MT_KILL : 
	            	{
	            		// Quitting the looper makes Looper.loop() return, so run() ends and the
	            		// thread finishes.
	            		Looper.myLooper().quit();
	            		break;
	            	}
            	}
            }
        };

        // Blocks here, handling queued messages in order, until MT_KILL arrives.
        Looper.loop();
        
        
	}

	//=======================================================================
	public Handler mHandler;  

	
	//=======================================================================
	// MESSAGE SENDING METHODS IN THE UI THREAD CONTEXT
	//=======================================================================

	public void GUI_Hide(View v, int intValue)
	{
		// Every GUI_ method follows this pattern: build a GUI_Message of one type, fill the fields
		// for that type, and send it to mGame.mHandler, so the change runs on the thread that owns
		// that handler. Here value is a View visibility constant.
		faceBash.GUI_Message tMessage = mGame.new GUI_Message();
		tMessage.type       = faceBash.GUI_MessageType.GM_HIDE;
		tMessage.value      = intValue;
		tMessage.v          = v;
		tMessage.string         = null;

		Message msg = mGame.mHandler.obtainMessage();
		msg.obj = tMessage;
		mGame.mHandler.sendMessage(msg);	
	}

	//=======================================================================
	public void GUI_SetImage(View v, Uri uriValue)
	{
		faceBash.GUI_Message tMessage = mGame.new GUI_Message();
		tMessage.type  = faceBash.GUI_MessageType.GM_SETIMAGE;
		tMessage.uri   = uriValue;
		tMessage.v     = v;
		tMessage.string = null;

		Message msg = mGame.mHandler.obtainMessage();
		msg.obj = tMessage;
		mGame.mHandler.sendMessage(msg);	
	}

	//=======================================================================
	public void GUI_SetImage(View v, Bitmap bitmapValue)
	{
		faceBash.GUI_Message tMessage = mGame.new GUI_Message();
		tMessage.type  = faceBash.GUI_MessageType.GM_SETIMAGE;
		tMessage.bitmap   = bitmapValue;
		// The bitmap overload clears uri; the Uri overload instead leaves bitmap unset.
		tMessage.uri   = null;
		tMessage.v     = v;
		tMessage.string = null;

		Message msg = mGame.mHandler.obtainMessage();
		msg.obj = tMessage;
		mGame.mHandler.sendMessage(msg);	
	}
	
	//=======================================================================
	public void GUI_SetText(View v, int intValue)
	{
		faceBash.GUI_Message tMessage = mGame.new GUI_Message();
		tMessage.type = faceBash.GUI_MessageType.GM_SETTEXT;
		tMessage.value     = intValue;
		tMessage.string        = null;
		tMessage.v          = v;

		Message msg = mGame.mHandler.obtainMessage();
		msg.obj = tMessage;
		mGame.mHandler.sendMessage(msg);	
	}

	//=======================================================================
	public void GUI_SetText(View v, String stringValue)
	{
		faceBash.GUI_Message tMessage = mGame.new GUI_Message();
		tMessage.type = faceBash.GUI_MessageType.GM_SETTEXT;
		// The string overload sets value to -1 and puts the text in string; the int overload
		// leaves string null.
		tMessage.value     = -1;
		tMessage.string        = stringValue;
		tMessage.v          = v;

		Message msg = mGame.mHandler.obtainMessage();
		msg.obj = tMessage;
		mGame.mHandler.sendMessage(msg);	
	}
	
	//=======================================================================
	public void GUI_SetButton(View v, int intValue)
	{
		faceBash.GUI_Message tMessage = mGame.new GUI_Message();
		// Same pattern with GM_SETBUTTON and an integer value.
		tMessage.type = faceBash.GUI_MessageType.GM_SETBUTTON;
		tMessage.value     = intValue;
		tMessage.string        = null;
		tMessage.v          = v;

		Message msg = mGame.mHandler.obtainMessage();
		msg.obj = tMessage;
		mGame.mHandler.sendMessage(msg);	
	}

}
