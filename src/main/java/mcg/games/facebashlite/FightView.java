/*
 * A custom view that plays a timed, random two-fighter match and then shows an end screen.
 * Initialise loads three animations per fighter, mirroring the second fighter's bitmaps and face
 * corners. StartFight takes the fighters' face bitmaps and resets the scores, and Start posts
 * mUpdateFightTask on mHandler. That task ticks about every 20 ms: it randomly starts hit
 * animations with sounds, counts their timers down and, when mTimeRemaining hits zero, picks a
 * winner at random. onDraw warps each face onto its fighter's current frame, and once time is zero
 * it draws the end screen, whose top and bottom halves onTouchEvent reports to the game thread.
 */
package mcg.games.facebashlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class FightView extends View
{
   private facebashThread mFacebashThread;
   private static final String TAG = "Facebash FightView";

   /**
    * Index 0 or 1, chosen at random when the clock reaches zero; it selects the name in
    * DrawEndOfMatch and the score that was incremented.
    */
   private int mWinner;
   /**
    * Ticks left in the match. Zero means the match is over, which enables the end screen in onDraw
    * and the taps in onTouchEvent.
    */
   private int mTimeRemaining;
   /**
    * Cached by onDraw for DrawEndOfMatch and onTouchEvent; zero until the first draw.
    */
   private int mCanvasWidth;
   private int mCanvasHeight;
   private Bitmap mBackground;
   
   AlertDialog mClosingDialog;
   
   public class Fighter {
      Bitmap   mBitmap;
      String   mName;
      int      x = 0;
      int      y = 0;
      float    scale = 1.0f;
      boolean  flip = false;
   }

   public class AnimationFrame
   {
      /**
       * One row of eight floats per frame: four x,y corners of the face inside that frame's
       * bitmap, in cFacePositions order. LoadAnimation replaces each row with a clone.
       */
      float[][] mFacePosition;
      public Bitmap[] mBitmap;
      public int mNumberOfBitmaps;

      public AnimationFrame(int aNumberOfFrames)
      {
         mFacePosition = new float[aNumberOfFrames][8];
         mBitmap = new Bitmap[aNumberOfFrames];
         mNumberOfBitmaps = aNumberOfFrames;
      }

      /**
       * Exchanges corners aP1 and aP2 of one frame; corner p keeps x at index 2p and y at 2p+1, so
       * Swap(f, 0, 1) trades indices 0,1 with 2,3.
       */
      public void  Swap(int aFrameNumber, int aP1, int aP2)
      {
         float tPosition;

         tPosition = mFacePosition[aFrameNumber][aP1*2];
         mFacePosition[aFrameNumber][aP1*2] = mFacePosition[aFrameNumber][aP2*2];
         mFacePosition[aFrameNumber][aP2*2] = tPosition;
         tPosition = mFacePosition[aFrameNumber][aP1*2+1];
         mFacePosition[aFrameNumber][aP1*2+1] = mFacePosition[aFrameNumber][aP2*2+1];
         mFacePosition[aFrameNumber][aP2*2+1] = tPosition;
      }

      /**
       * Mirrors every x about the width of frame 0, as x' = width - x; with width 130, x 31
       * becomes 99. A mirrored top-left corner lands on the right, so the left and right corners
       * are then swapped back into top-left, top-right, bottom-left, bottom-right order. Otherwise
       * setPolyToPoly in onDraw would draw the face itself mirrored. All frames are assumed to
       * share frame 0's width.
       */
      public void  FlipFacePosition()
      {
         int tFrame, i;
         int tWidth;

         tWidth = mBitmap[0].getWidth();
         for (tFrame = 0; tFrame < mNumberOfBitmaps; tFrame++)
         {
            for (i = 0; i < 8; i += 2)
            {
               mFacePosition[tFrame][i] = tWidth - mFacePosition[tFrame][i];
            }
            Swap(tFrame, 0, 1);
            Swap(tFrame, 2, 3);
         }
      }
   }
   
   /**
    * Per-fighter animation state: which of the three animations is shown, which of its frames, and
    * a tick countdown where -1 means no timed animation is running.
    */
   class AnimationBitmap
   {
      private int mCurrent;                  // current animation between start idle and stop
      private int mCurrentBitmapNumber;      // Current frame of current animation
      private int mTimer = -1;   
      private AnimationFrame[] mFrame = new AnimationFrame[3];

      
      /**
       * Writes through mAnimation[aFighter], so callers pass the index of this same object. The
       * frame is chosen at random from the animation's frames; animation 1 has three, giving 0 to
       * 2. A time of -1 leaves the animation untimed.
       */
      public void SetAnimation(int aFighter, int aAnimationID, int aTime)
      {
         mAnimation[aFighter].mTimer = aTime;
         mAnimation[aFighter].mCurrent = aAnimationID;
         mAnimation[aFighter].mCurrentBitmapNumber = mRandomGenerator.nextInt(mAnimation[aFighter].mFrame[mAnimation[aFighter].mCurrent].mNumberOfBitmaps);
         Log.d(TAG,"Animation id for player " + aFighter + " is " + aAnimationID + " bitmap number " + mCurrentBitmapNumber);
      }
      
      /*
       * Mirrors the face positions of all the animations
       */
      public void FlipFacePositions()
      {
         int  tFrameNumber;
         
         // Requires all three animations to be loaded, because each one is flipped.
         for (tFrameNumber = 0; tFrameNumber < 3; tFrameNumber++)
         {
            mFrame[tFrameNumber].FlipFacePosition();
         }
      }
   }
   
   class Face
   {
      Bitmap   mBitmap;
      Matrix   mSizeTransform;
   }
   
   // Face corners per animation as x, y pairs: top left, top right, bottom left, bottom right
   final float cFacePositions[][] = {
         { 31, 60, 82, 57, 37,112, 88,106},
         { 31, 90, 76, 65, 57,135,101,112},
         { 48, 54, 99, 60, 43,105, 95,112},
   };

   /**
    * Length of a hit animation in ticks; see the countdown in mUpdateFightTask.
    */
   private int mAnimationTime = 10;
   private Random mRandomGenerator = new Random();
   /**
    * Null until StartFight, so onDraw and the tick skip drawing and animation until then.
    */
   private Face[] mFace = new Face[2];
   /**
    * Wins per fighter. StartFight zeroes them and a rematch keeps them.
    */
   private int[] mScores = new int[2];

   public Fighter[] mFighter = new Fighter[2];
   private final AnimationBitmap[] mAnimation = new AnimationBitmap[2];

   public FightView(Context context)
   {
      super(context);
      Initialise(context);
   }

   public FightView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      Initialise(context);

   }

   public FightView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      Initialise(context);
   }

   /**
    * Picks one of five sound indices starting at SOUND_WHACK1's ordinal. This is correct only if
    * those five effects are registered under consecutive ordinals.
    */
   private void Whack()
   {
      int   tSound;

      tSound = faceBash.SoundEffect.SOUND_WHACK1.ordinal() + mRandomGenerator.nextInt(5);
      mFacebashThread.mSoundManager.playSound(tSound);
      return;
   }
   
   /**
    * Same scheme as Whack, over thirteen indices from SOUND_YELP1.
    */
   private void Yelp()
   {
      int   tSound;

      tSound = faceBash.SoundEffect.SOUND_YELP1.ordinal() + mRandomGenerator.nextInt(13);
      mFacebashThread.mSoundManager.playSound(tSound);
      return;
   }
   
   /**
    * Reads aNumberOfFrames drawables from consecutive resource IDs starting at aStartID, so the
    * generated IDs for those frames must be consecutive.
    */
   private void LoadAnimation(Resources aResources, int aFighter, int aAnimationID, int aStartID, int aNumberOfFrames)
   {
      Matrix   tFlipInYMatrix = new Matrix();
      int      tFrameNumber;
      
      // A horizontal mirror (x scaled by -1). Bitmap.createBitmap shifts the result back into
      // positive coordinates, so the frame keeps its size.
      tFlipInYMatrix.setValues(new float[] {-1,0,0,0,1,0,0,0,1});
      
      mAnimation[aFighter].mFrame[aAnimationID] = new AnimationFrame(aNumberOfFrames);
      
      // Read each of the frames into the animation
      for (tFrameNumber = 0; tFrameNumber < aNumberOfFrames; tFrameNumber++)
      {
         mAnimation[aFighter].mFrame[aAnimationID].mBitmap[tFrameNumber] = BitmapFactory.decodeResource(aResources,aStartID + tFrameNumber);
         if (aFighter == 1)
         {
            // Player 2 animations are flipped
            mAnimation[aFighter].mFrame[aAnimationID].mBitmap[tFrameNumber] = Bitmap.createBitmap(mAnimation[aFighter].mFrame[aAnimationID].mBitmap[tFrameNumber],0,0,mAnimation[aFighter].mFrame[aAnimationID].mBitmap[tFrameNumber].getWidth(), mAnimation[aFighter].mFrame[aAnimationID].mBitmap[tFrameNumber].getHeight(),tFlipInYMatrix,true);
         }
         // Cloned so that flipping fighter 1's corners leaves the shared constant rows and fighter
         // 0's copy untouched.
         mAnimation[aFighter].mFrame[aAnimationID].mFacePosition[tFrameNumber] = cFacePositions[aAnimationID].clone();
      }
   }

   /**
    * Both fighters use the same drawables. Fighter 1's frames are mirrored in LoadAnimation and
    * its corners here, so the two face each other.
    */
   private void Initialise(Context context)
   {
      setBackgroundColor(Color.TRANSPARENT);

      mAnimation[0] = new AnimationBitmap();
      mAnimation[1] = new AnimationBitmap();
      
      LoadAnimation(context.getResources(),0,0,R.drawable.grandma_01_001,1);
      LoadAnimation(context.getResources(),0,1,R.drawable.grandma_01_002,3);
      LoadAnimation(context.getResources(),0,2,R.drawable.grandma_01_003,1);
      {
         LoadAnimation(context.getResources(),1,0,R.drawable.grandma_01_001,1);
         LoadAnimation(context.getResources(),1,1,R.drawable.grandma_01_002,3);
         LoadAnimation(context.getResources(),1,2,R.drawable.grandma_01_003,1);
         // Must follow all three loads, since FlipFacePositions walks every animation and reads
         // frame 0's width.
         mAnimation[1].FlipFacePositions();
      }
      
      // background
      mBackground = BitmapFactory.decodeResource(context.getResources(),
            R.drawable.background);
   }

   /**
    * Initialize the fight (decide fight time)
    */
   private void Start()
   {
      // nextFloat gives [0,1), so the value is 200 to 799 ticks, roughly 4 to 16 seconds at 20 ms
      // per tick.
      mTimeRemaining = (int) (mRandomGenerator.nextFloat() * 600)+200;
      mHandler.postDelayed(mUpdateFightTask, 1);       // Start fight thread
   }
   
   /*
    * Rematch
    */
   public void StartRematch()
   {
      Start();
   }
   
   /**
    * Initialize the fight.
    */
   public void StartFight(facebashThread aGame)
   {
      // Removing any pending tick first keeps a restart from running two tick chains on the same
      // state. Both mFighter entries must already hold bitmaps.
      mFacebashThread = aGame;
      mHandler.removeCallbacks(mUpdateFightTask);
      mFace[0] = new Face();
      mFace[1] = new Face();
      mFace[0].mBitmap = Bitmap.createBitmap(mFighter[0].mBitmap);
      mFace[1].mBitmap = Bitmap.createBitmap(mFighter[1].mBitmap);
      
      mScores[0] = mScores[1] = 0;
      Start();
   }

   /**
    * Darkens the whole canvas, then centres each label as x = width/2 - textWidth/2; with width
    * 480 and text 200 wide, x is 140. Every string gets a black copy 2 px down and right as a
    * shadow. The rematch label sits above mid-height and the new-match label below it, matching
    * the split in onTouchEvent.
    */
   private void DrawEndOfMatch(Canvas canvas)
   {
      String   tString;
      Paint    tPaint;
      Rect     tDestinationRect;
      int      tX, tY;
      float    tStringWidth;
      
      // Print out message
      tString = mFighter[mWinner].mName + " " + getContext().getString(R.string.text_wins);
      tDestinationRect = new Rect();
      {
         tPaint = new Paint();
         tPaint.setARGB(190, 190, 190, 255);
         // MULTIPLY scales each underlying channel by the paint colour, giving a darkened,
         // slightly blue tint over the fight.
         tPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
         tDestinationRect.left = 0;
         tDestinationRect.top = 0;
         tDestinationRect.right = canvas.getWidth();
         tDestinationRect.bottom = canvas.getHeight();
         canvas.drawRect(tDestinationRect,tPaint);
      }

      
      tPaint = new Paint();
      tPaint.setTextSize(40);
      
      // Message
      tStringWidth = tPaint.measureText(tString);
      tX = (int) (mCanvasWidth/2.0f - tStringWidth/2.0f);
      tY = (int) (mCanvasHeight/2.0f - 20);
      tPaint.setColor(Color.BLACK);
      canvas.drawText(tString, tX + 2, tY + 2, tPaint);
      tPaint.setColor(Color.WHITE);
      canvas.drawText(tString, tX, tY, tPaint);

      // Re-Match button
      tPaint.setTextSize(20);
      tString = getContext().getString(R.string.rematch);
      tStringWidth = tPaint.measureText(tString);
      tX = (int) (mCanvasWidth/2.0f - tStringWidth/2.0f);
      tPaint.setColor(Color.BLACK);
      canvas.drawText(tString, tX + 2, (canvas.getHeight() / 4) + 2 - 20, tPaint);
      tPaint.setColor(Color.WHITE);
      canvas.drawText(tString, tX, (canvas.getHeight() / 4) - 20, tPaint);

      // New faces
      tString = getContext().getString(R.string.new_match);
      tStringWidth = tPaint.measureText(tString);
      tX = (int) (mCanvasWidth/2.0f - tStringWidth/2.0f);
      tPaint.setColor(Color.BLACK);
      canvas.drawText(getContext().getString(R.string.new_match), tX + 2, (3 * canvas.getHeight() / 5) + 2, tPaint);
      tPaint.setColor(Color.WHITE);
      canvas.drawText(getContext().getString(R.string.new_match), tX, (3 * canvas.getHeight() / 5), tPaint);

      // Win count
      tPaint.setTextSize(60);
      tString = String.valueOf(mScores[0]);
      tStringWidth = tPaint.measureText(tString);
      // Scores sit at one sixth and five sixths of the width, under each fighter's side.
      tX = (int) ((mCanvasWidth/6.0f - tStringWidth/2.0f));
      tPaint.setColor(Color.BLACK);
      canvas.drawText(tString, tX + 2, (3 * canvas.getHeight() / 4) + 2, tPaint);    // Player1 score
      tPaint.setColor(Color.WHITE);
      canvas.drawText(tString, tX, (3 * canvas.getHeight() / 4), tPaint);
      tString = String.valueOf(mScores[1]);
      tStringWidth = tPaint.measureText(tString);
      tX = (int) (mCanvasWidth * 5.0f / 6.0f - tStringWidth/2.0f);
      tPaint.setColor(Color.BLACK);
      canvas.drawText(tString, tX + 2, (3 * canvas.getHeight() / 4) + 2, tPaint);    // Player2 score
      tPaint.setColor(Color.WHITE);
      canvas.drawText(tString, tX, (3 * canvas.getHeight() / 4), tPaint);
   }
   
   /**
    * Draws the fight screen.
    * 
    * @param canvas
    *           the canvas to draw on
    */
   @Override
   protected void onDraw(Canvas canvas)
   {
      Matrix   tMatrix;
      float[]  tSourceFloats = new float[8];
      float    tOffsetX, tOffsetY;
      Rect     tDestinationRectangle;
      
      // Nothing is drawn until StartFight has created both faces.
      if (mFace[0] == null)
         return;
      if (mFace[1] == null)
         return;
      
      tDestinationRectangle = new Rect();
      
      mCanvasWidth = canvas.getWidth();
      mCanvasHeight = canvas.getHeight();

      // left and top default to 0, so the background stretches over the whole canvas.
      tDestinationRectangle.right = canvas.getWidth();
      tDestinationRectangle.bottom = mCanvasHeight;
      canvas.drawBitmap(mBackground, null, tDestinationRectangle, null);

      // Both fighters share one horizontal offset, centred on fighter 0's first frame, because
      // their frames come from the same drawables and are the same size.
      tOffsetX = canvas.getWidth()/2.0f - mAnimation[0].mFrame[mAnimation[0].mCurrent].mBitmap[0].getWidth()/2.0f;
      tOffsetY = 23;
      tMatrix = new Matrix();

      canvas.drawBitmap(mAnimation[0].mFrame[mAnimation[0].mCurrent].mBitmap[mAnimation[0].mCurrentBitmapNumber], tOffsetX, tOffsetY, null);
      // Fighter 1 is drawn after fighter 0 and so overlaps it.
      canvas.drawBitmap(mAnimation[1].mFrame[mAnimation[1].mCurrent].mBitmap[mAnimation[1].mCurrentBitmapNumber], tOffsetX, tOffsetY, null);

      // Source corners of the whole face bitmap, in the same order as the frame corners: top-left,
      // top-right, bottom-left, bottom-right.
      tSourceFloats[0] = 0; tSourceFloats[1] = 0; tSourceFloats[2] = mFace[0].mBitmap.getWidth(); 
      tSourceFloats[3] = 0; tSourceFloats[4] = 0; tSourceFloats[5] = mFace[0].mBitmap.getHeight();
      tSourceFloats[6] = mFace[0].mBitmap.getWidth(); tSourceFloats[7] = mFace[0].mBitmap.getHeight();

      // With four point pairs, setPolyToPoly gives a perspective map of the face rectangle onto
      // the frame's quadrilateral. The translate then moves it to where the frame was drawn.
      tMatrix.setPolyToPoly(tSourceFloats,0,mAnimation[0].mFrame[mAnimation[0].mCurrent].mFacePosition[mAnimation[0].mCurrentBitmapNumber],0,4);
      tMatrix.postTranslate(tOffsetX, tOffsetY);
      canvas.drawBitmap(mFace[0].mBitmap, tMatrix, null);
      
      tSourceFloats[0] = 0; tSourceFloats[1] = 0; tSourceFloats[2] = mFace[1].mBitmap.getWidth(); 
      tSourceFloats[3] = 0; tSourceFloats[4] = 0; tSourceFloats[5] = mFace[1].mBitmap.getHeight();
      tSourceFloats[6] = mFace[1].mBitmap.getWidth(); tSourceFloats[7] = mFace[1].mBitmap.getHeight();
      // setPolyToPoly replaces the matrix's previous contents, so reusing tMatrix for the second
      // face is fine.
      tMatrix.setPolyToPoly(tSourceFloats,0,mAnimation[1].mFrame[mAnimation[1].mCurrent].mFacePosition[mAnimation[1].mCurrentBitmapNumber],0,4);
      tMatrix.postTranslate(tOffsetX, tOffsetY);
      canvas.drawBitmap(mFace[1].mBitmap, tMatrix, null);

      // Drawn last so the end screen overlays the fight.
      if (mTimeRemaining == 0)
      {
         // Announce winner, provide buttons for a new player pair
         DrawEndOfMatch(canvas);
      }
   }

   /**
    * Shows a yes/no dialog with the promotion text. Yes opens a market details link through the
    * game's activity; both buttons dismiss mClosingDialog, which the listeners read when they are
    * clicked.
    */
   public void Nag()
   {
      DialogInterface.OnClickListener noListen = new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int id)
         {
            mClosingDialog.dismiss();
            return;
         }
      };
      
      DialogInterface.OnClickListener yesListen = new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int id)
         {
            Intent   tBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=mcg.games.facebash"));
            
            mClosingDialog.dismiss();
            mFacebashThread.mGame.startActivity(tBrowserIntent);
            return;
         }
      };
      
      final AlertDialog.Builder builder = new AlertDialog.Builder(mFacebashThread.mGame);
      builder.setNegativeButton(android.R.string.no, noListen);
      builder.setPositiveButton(android.R.string.yes, yesListen);
      builder.setMessage(R.string.promotion);

      mClosingDialog = builder.create();

      mClosingDialog.show();
   }
   
   /**
    * Handles the return from the end of match screen
    * -- Rematch -- start fight with current players
    * -- New Players -- Goes back to the grab player screen
    * */
   @Override
   public boolean onTouchEvent(final MotionEvent event)
   {
         // Taps count only after the match has ended; during the fight they go straight to the
         // superclass.
         if (mTimeRemaining == 0)
         {
            // The top half holds the rematch label and the bottom half the new-match label, as
            // drawn in DrawEndOfMatch.
            if (event.getY() < mCanvasHeight/2)
            {
               mFacebashThread.doneFight(true);
            }
            else
            {
               Nag();
               mFacebashThread.doneFight(false);
            }
         }
      return super.onTouchEvent(event);
   }

   /**
    * Handler() binds to the looper of the thread that constructs the view, so the tick runs there.
    */
   public Handler mHandler = new Handler();
   private Runnable mUpdateFightTask = new Runnable()
   {
      public void run()
      {
         int   tFighter;
         
         /*
          * Update the clock and screen
          */
         if (mTimeRemaining > 0)
         {
            mTimeRemaining--;
            if ((mFace[0] != null) && (mFace[1] != null))
            {
               /*
                * Switch to an animation, then switch to a bitmap within that animation
                */
               
               // No animation in play?
               if (mAnimation[0].mTimer == -1)
               {
                  // Values 86 to 99 pass, so about 14% of idle ticks start a hit.
                  if (mRandomGenerator.nextInt(100) > 85)
                  {
                     // One fighter at random gets animation 2 and the other gets animation 1.
                     tFighter = mRandomGenerator.nextInt(2);
                     mAnimation[tFighter].SetAnimation(tFighter, 2, mAnimationTime);
                     mAnimation[1-tFighter].SetAnimation(1-tFighter, 1, mAnimationTime);
                     
                     // SFX: fighter got whacked
                     Whack();
                     
                     // Yelp about one time in three
                     if (mRandomGenerator.nextInt(3) == 1)
                     {
                        Yelp();
                     }
                     
                     postInvalidate();        // Require a redraw
                  }
               }

               // The timer is decremented in the same tick it was set. With mAnimationTime 10 it
               // reads 9 at once, 0 nine ticks later, and -1 on the tenth, when the fighter
               // returns to untimed animation 0.
               for (tFighter = 0; tFighter < 2; tFighter++)
               {
                  if (mAnimation[tFighter].mTimer > -1)
                  {
                     mAnimation[tFighter].mTimer--;
                     if (mAnimation[tFighter].mTimer == -1)
                     {
                        mAnimation[tFighter].SetAnimation(tFighter, 0, -1);
                        postInvalidate();        // Require a redraw
                     }
                  }
              }
            }
            
            if (mTimeRemaining > 0)
            {
               // Reschedules about 20 ms from now; the chain stops once time reaches zero.
               mHandler.postAtTime(this, SystemClock.uptimeMillis() + 20);
            }
            else
            {
               // Determine winner
               mWinner = mRandomGenerator.nextInt(2);
               mScores[mWinner]++;
               // This redraw is what brings up the end screen, since onDraw checks mTimeRemaining.
               postInvalidate();        // Require a redraw
            }
         }
      }
   };
}
