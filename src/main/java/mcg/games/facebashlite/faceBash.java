package mcg.games.facebashlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;

/** Main class of application
  * handles user inputs and licensing
  *
  */

public class faceBash extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{  
	/** Our locally defined types
	  */
	public enum GUI_MessageType { GM_HIDE, GM_SETTEXT, GM_SETBUTTON, GM_SETIMAGE}	
	// used to communicate between GUI thread and Facebash Thread
	// TODO move this to the same place as the Message_Type?
	public class GUI_Message { 
		GUI_MessageType type; 
		View v; 
		// use value for remove/add from view, set image src, etc
		int value; 
		// use CharSequence for setting text
		CharSequence string; 
		// use uri and bitmap for seting data for image view
		Uri uri; 
		Bitmap bitmap;
	};
	
	// our thread that does all work in the background
	public facebashThread mFaceBashThread;
	
	private static final String TAG = "FaceBash GUI Thread";

	/** A handler that allows communication between the main thread [and thus GUI] and the worker thread */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		  GUI_Message tMessage;
			// Every message sent to this handler must carry a GUI_Message in obj. Anything else
			// throws ClassCastException on the UI thread.
			tMessage = (GUI_Message)msg.obj;
			
			// execute based on type.  VERY lightweight
			switch(tMessage.type) 
			{
				// hide or unhide a view
				case GM_HIDE:
					View tView;
					tView = tMessage.v;
					// The value must be one of the View visibility constants, such as View.VISIBLE
					// or View.GONE.
					tView.setVisibility(tMessage.value);
				break;
				
				// set the contents of a text view 
				case GM_SETTEXT:
					TextView tText;
					tText = (TextView) tMessage.v;
					// if int is valid set text based on ID
					if ( -1 < tMessage.value )
					{
						tText.setText(tMessage.value);
					}
					// otherwise string
					else
					{
						tText.setText(tMessage.string);
					}
				break;
				
				// set the contents of a button [text view]
				case GM_SETBUTTON:
					Button tButton;
					tButton = (Button) tMessage.v;
					// Button text comes only from a resource id in value. Unlike GM_SETTEXT, there
					// is no string path.
					tButton.setText(tMessage.value);
				break;
				
				// set the content of an image view 
				case GM_SETIMAGE:
				  ImageView tImage;
					tImage = (ImageView) tMessage.v;
					// if URI is valid use URI
					if ( null != tMessage.uri )
					{
						tImage.setImageURI(tMessage.uri);
					}
					// otherwise bitmap
					else
					{
						tImage.setImageBitmap(tMessage.bitmap);
					}
				break;
				
				// something went really bad
				default:
				break;
			}
		}
	};	
	
  // used by menu system in main to add more
	@Override
  public void onClick(View v)
	{
		facebashThread.FacebashMessage tMessage;
		Message msg;

		// create our message object and fill in the needed data
		tMessage = mFaceBashThread.new FacebashMessage();
		tMessage.type = facebashThread.MessageType.MT_CLICK;
		// Click messages carry no payload besides the clicked view.
		tMessage.m = null;
		tMessage.v = v;

		// store the message object in a standard framework mesage
		msg = mFaceBashThread.mHandler.obtainMessage();
		msg.obj = tMessage;

		// send the messag to the worker threads queue
		mFaceBashThread.mHandler.sendMessage(msg);
  }
	  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
	  // simple stuff
		super.onCreate(savedInstanceState);

		// global settings for ad whirl
		AdWhirlManager.setConfigExpireTimeout(60 * 1000);
        AdWhirlTargeting.setKeywords("facebook social fight argument solve");
        AdWhirlTargeting.setTestMode(false);

		getIntent();

		// get the GUI ready
    setContentView(R.layout.main);
    // volume keys control the music stream
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // allocate mem for our thread class
		// TODO:  Couldn't we just make this part of our class?
		mFaceBashThread = new facebashThread(this);
		mFaceBashThread.ctx = this.getBaseContext();
    // initialize a bunch of crap
		mFaceBashThread.mSoundManager = new SoundManager();
		// start up our handy video and audio objects
		mFaceBashThread.mSoundManager.initSounds(getBaseContext());
		// load the sound effects (consecutive raw resource ids)
    for (int tWhack = 0; tWhack < 5; tWhack++)
    {
			// The sound key and the resource id advance together. For example, tWhack 2 gives
			// SOUND_WHACK3, ordinal 2, with id R.raw.whack3.
			mFaceBashThread.mSoundManager.addSound(SoundEffect.SOUND_WHACK1.ordinal() + tWhack, R.raw.whack1 + tWhack);
    }
    // load the sounds for the fighters
    for (int tYelp = 0; tYelp < 13; tYelp++)
    {
			// For example, tYelp 12 gives ordinal 5 + 12 = 17, which is SOUND_YELPD, with id
			// R.raw.yelpd. Going past 13 would run off the enum.
			mFaceBashThread.mSoundManager.addSound(SoundEffect.SOUND_YELP1.ordinal() + tYelp, R.raw.yelp1 + tYelp);
    } 
    // link up the screens
    mFaceBashThread.mSplashScreen = (LinearLayout) findViewById(R.id.SplashScreen);
    mFaceBashThread.mSplashScreenImage = (ImageView) findViewById(R.id.SplashScreenImage);
    mFaceBashThread.mFrontEndScreen = (RelativeLayout) findViewById(R.id.GrabPlayerScreen);
    mFaceBashThread.mFightScreen = (LinearLayout) findViewById(R.id.FightScreen);
    mFaceBashThread.mEditScreen = (LinearLayout) findViewById(R.id.EditScreen);
    // link up the game views
    mFaceBashThread.mEditView = (EditView) findViewById(R.id.EditView);
    mFaceBashThread.mFightView = (FightView) findViewById(R.id.FightView);
    // map the images
    mFaceBashThread.mFighterImage[0] = (ImageView) findViewById(R.id.Fighter01);
    mFaceBashThread.mFighterImage[1] = (ImageView) findViewById(R.id.Fighter02);
    // map the victim name fields
    mFaceBashThread.mVictimName[0] = (EditText) findViewById(R.id.VictimText1);
    mFaceBashThread.mVictimName[1] = (EditText) findViewById(R.id.VictimText2);
    // map the buttons
    mFaceBashThread.mGrabButton[0] = (Button) findViewById(R.id.GrabPlayer1Button);
    mFaceBashThread.mGrabButton[1] = (Button) findViewById(R.id.GrabPlayer2Button);
    mFaceBashThread.mEditButton[0] = (Button) findViewById(R.id.EditPlayer1Button);
    mFaceBashThread.mEditButton[1] = (Button) findViewById(R.id.EditPlayer2Button);
    mFaceBashThread.mFightButton = (Button) findViewById(R.id.button_Fight);
    // map the winner text
    mFaceBashThread.mWinnerText = (TextView)findViewById(R.id.winner_text);
    // map the game button
    mFaceBashThread.mEditView.mEditDoneButton = (Button) findViewById(R.id.button_EditDone);
    mFaceBashThread.mEditView.mEditMirrorButton = (Button) findViewById(R.id.button_EditMirror);
		
    // map the size bar and set default value
    mFaceBashThread.mEditView.mSizeBar = (SeekBar)findViewById(R.id.FaceSizeBar);
    mFaceBashThread.mEditView.mSizeBar.setProgress(100);
    
    // small image for easier editing
    mFaceBashThread.mEditView.mEditSmallImage = (ImageView)findViewById(R.id.EditSmallImage);
		 
	// start the worker thread which will actually do things.
		Thread tThread = new Thread(mFaceBashThread, "Facebash Thread");
		// The worker starts only after every field it reads has been filled in above.
		tThread.start();
  }
  
  
  // licensing stuff
  private static final byte[] SALT = new byte[] {
          0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
          0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  private LicenseChecker mChecker;
  private String mDeviceID;
  private String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
  private AlertDialog mLicenseDialog;
  private LicenseCheckerCallback mLicenseCheckerCallback;
  private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
	  public void allow()
	  {
		  if (isFinishing()) {
			  // Don't update UI if Activity is finishing.
			  return;
		  }
		  // Hide the progress dialog
		  mHandler.post(new Runnable() {
			  public void run() {
				  // The dialog may never have been created, so it is checked before dismissing.
				  if ( null != mLicenseDialog ) {
					  mLicenseDialog.dismiss();
				  }
			  }
		  });
	  }

	  public void dontAllow() 
	  {
		  if (isFinishing()) {
			  // Don't update UI if Activity is finishing.
			  return;
		  }
		  mHandler.post(new Runnable() {
			  public void run() {
				  // show error dialog don't allow use
				  DialogInterface.OnClickListener yesListen = new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
						  // go to market
						  Intent browserIntent = new Intent("android.intent.action.VIEW", 
						  Uri.parse("market://details?id=mcg.games.facebash"));
						  startActivity(browserIntent);
					  }
				  };
				  AlertDialog.Builder builder = new AlertDialog.Builder( faceBash.this );
				  // The dialog cannot be cancelled, so its only button, which opens the market
				  // page, is the way out.
				  builder.setCancelable(false);
				  builder.setNeutralButton(android.R.string.yes, yesListen );
				  builder.setMessage( R.string.promotion );
				  AlertDialog mClosingDialog = builder.create();
				  mClosingDialog.show();
			  }
		  });
	  }

	  public void applicationError(LicenseCheckerCallback.ApplicationErrorCode e) {
		   Log.d(TAG, "Licensing Error" + e.toString());
		  // force error message
		  dontAllow();
	}
  }

  /** We maintain an instance of all the sounds use in the game here.
    */
  public enum SoundEffect
  {
	  /**
	   * The order of these constants is relied on by the sound loading loops in onCreate. WHACK1
	   * to WHACK5 must be ordinals 0 to 4, and YELP1 to YELPD must be ordinals 5 to 17.
	   */
	  SOUND_WHACK1,SOUND_WHACK2,SOUND_WHACK3,SOUND_WHACK4,SOUND_WHACK5,
	  SOUND_YELP1,SOUND_YELP2,SOUND_YELP3,SOUND_YELP4,SOUND_YELP5,SOUND_YELP6,SOUND_YELP7,SOUND_YELP8,SOUND_YELP9,SOUND_YELPA,SOUND_YELPB,SOUND_YELPC,SOUND_YELPD,
  }
  
  @Override
  public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser){
        // this is called when the user moves the seekbar.

	  mFaceBashThread.mEditView.setSize( progress );
  }

  public void onStartTrackingTouch(SeekBar seekBar){
  }

  public void onStopTrackingTouch(SeekBar seekBar){
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) 
  {
	  // if we're not already in the front end then StartFrontEnd
	  // this is mostly for the splash screen, we could do more but its not worth it here.
	  if ( !mFaceBashThread.mInFrontEnd ) 
	  {
		  mFaceBashThread.StartFrontEnd();
	  }
	  return true;
  }
  
@Override
protected void onDestroy() {

	facebashThread.FacebashMessage tMessage;
	Message msg;

	// create our message object and fill in the needed data
	tMessage = mFaceBashThread.new FacebashMessage();
	// The kill request goes through the worker's queue, so the worker stops only after the
	// messages already queued are handled.
	tMessage.type = facebashThread.MessageType.MT_KILL;
	// store the message object in a standard framework mesage
	msg = mFaceBashThread.mHandler.obtainMessage();
	msg.obj = tMessage;
	// send the messag to the worker threads queue
	mFaceBashThread.mHandler.sendMessage(msg);
	mFaceBashThread.mSoundManager.release();

  
  // The base class is destroyed right after queueing. The worker may still be running at that
  // point.
  super.onDestroy();
}  
}
