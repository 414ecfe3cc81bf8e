/*
 * Lets the user pick a square face region from a loaded picture for one fighter. The picture is
 * drawn fitted into the view against its right edge, and a cyan-tinted square marks the region;
 * dragging moves it, the size bar scales it and Mirror flips the picture. Every change goes
 * through setPosition, which clamps the square inside the displayed picture, crops the matching
 * bitmap pixels into the small preview and writes centre and scale back to the fighter.
 * startEditing must come before setImage, since both read the thread and player ID; Done hands the
 * cropped face to the fighter.
 */
package mcg.games.facebashlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.FileNotFoundException;
import java.io.IOException;

public class EditView extends View {

	public ImageView 	mEditSmallImage;

	public SeekBar 		mSizeBar;

	public Handler mHandler = new Handler();

	private facebashThread mFacebashThread;

	public Button mEditDoneButton;

	public Button mEditMirrorButton;

	/**
	 * Side of the face square as a fraction of the displayed picture's shorter side; 1 fills that
	 * side.
	 */
	float mScale;

	/**
	 * Face square in displayed-picture coordinates, without the mBorderX offset.
	 */
	Rect mFaceRect = new Rect();

	/**
	 * Bitmap width over height; above 1 the picture is fitted to the view's width, otherwise to
	 * its height.
	 */
	float mRatio;
	int mImageWidth;
	int mImageHeight;

	/**
	 * Size of the picture as drawn; -1 until a size is known, which setImage reads as the first
	 * load.
	 */
	int mWidth;
	int mHeight;
	/**
	 * Blank space left of the drawn picture, set in onDraw and subtracted from touch x.
	 */
	int mBorderX;

	private Bitmap mCurrentFaceBitmap;

	/**
	 * One-based: the fighter array is indexed with mPlayerID-1.
	 */
	int mPlayerID;

	private Bitmap mBitmap;

	public EditView (Context pContext) 				{ super(pContext); Initialise(pContext); }
	public EditView (Context pContext, AttributeSet pAttrs) 	{ super(pContext, pAttrs); Initialise(pContext); }
	public EditView (Context pContext, AttributeSet pAttrs, int pDefStyle) 	{ super(pContext, pAttrs, pDefStyle); Initialise(pContext); }

	// init
	private void Initialise(Context pContext)
	{				 	
		setBackgroundColor(0x00ff00);

		mScale = 1f;

		mHeight = -1;
		mWidth = -1;
	}

	/**
	 * A pX or pY of -1 takes the fighter's stored centre. Example: a 1000x500 bitmap drawn 400x200
	 * gives tRectLength 200 and tScaleRatio 2.5; at scale 0.5 the half side is 50, so pX is
	 * clamped to 50..350 and pY to 50..150, and the crop is a 250-pixel square around (pX*2.5,
	 * pY*2.5). Needs mBitmap and mFacebashThread already set.
	 */
	private void setPosition(int pX, int pY, float pScale) 
	{
		Rect tImageRect = new Rect();
		
		if (pX == -1) pX = mFacebashThread.mFightView.mFighter[mPlayerID-1].x;
		if (pY == -1) pY = mFacebashThread.mFightView.mFighter[mPlayerID-1].y;
		
		mScale = pScale;
		
		float tRectLength; 
		float tScaleRatio; 

		// The side follows the shorter displayed side, so at scale 1 the square fits across the
		// picture.
		if (mRatio < 1.0f)
		{
			tRectLength = mWidth;
			tScaleRatio = (float)mImageWidth/(float)mWidth;
		}
		else
		{
			tRectLength = mHeight;
			tScaleRatio = (float)mImageHeight/(float)mHeight;
		}
		
		if (pX < mScale * tRectLength/2f) pX = (int) (mScale * tRectLength/2f);
		if (pX > mWidth - mScale * tRectLength/2f) pX = mWidth - (int) (mScale * tRectLength/2f);

		if (pY < mScale * tRectLength/2f) pY = (int) (mScale * tRectLength/2f);
		if (pY > mHeight - mScale * tRectLength/2f) pY = mHeight - (int) (mScale * tRectLength/2f);

		mFaceRect.left   =  pX - (int) (mScale*tRectLength/2f);
		mFaceRect.right  =  pX + (int) (mScale*tRectLength/2f);
		mFaceRect.top    =  pY - (int) (mScale*tRectLength/2f);
		mFaceRect.bottom =  pY + (int) (mScale*tRectLength/2f);

		postInvalidate();
		
		float tImageCentreX = (float) pX * tScaleRatio;
		float tImageCentreY = (float) pY * tScaleRatio;

		tImageRect.left   =  (int) (tImageCentreX - (int) (tRectLength*tScaleRatio*mScale/2f));
		tImageRect.right  =  (int) (tImageCentreX + (int) (tRectLength*tScaleRatio*mScale/2f));
		tImageRect.top    =  (int) (tImageCentreY - (int) (tRectLength*tScaleRatio*mScale/2f));
		tImageRect.bottom =  (int) (tImageCentreY + (int) (tRectLength*tScaleRatio*mScale/2f));
		// The centre was clamped in displayed pixels and truncated, so scaled up the square can
		// stand a few pixels past an edge of the bitmap: move it back inside.
		tImageRect.offset(Math.max(0, -tImageRect.left), Math.max(0, -tImageRect.top));
		tImageRect.offset(Math.min(0, mBitmap.getWidth() - tImageRect.right), Math.min(0, mBitmap.getHeight() - tImageRect.bottom));

		mCurrentFaceBitmap = Bitmap.createBitmap(mBitmap,tImageRect.left,tImageRect.top,tImageRect.width(),tImageRect.height());
		
		mFacebashThread.GUI_SetImage(mEditSmallImage, mCurrentFaceBitmap);
		
		// Storing the clamped centre lets later calls with -1 and startEditing restore the same
		// crop.
		mFacebashThread.mFightView.mFighter[mPlayerID-1].x = pX;
		mFacebashThread.mFightView.mFighter[mPlayerID-1].y = pY;
		mFacebashThread.mFightView.mFighter[mPlayerID-1].scale = pScale;
		
	}

	//mirror image left to right
	public void Mirror()
	{
		// This matrix scales x by -1; createBitmap with it returns a mirrored bitmap of the same
		// size.
		Matrix tFlipInYMatrix = new Matrix();

		float[] tMatrix = {-1f, 0, 0, 0, 1f, 0, 0, 0, 1f}; 
		tFlipInYMatrix.setValues(tMatrix);

		int tWidth = mBitmap.getWidth();
		int tHeight = mBitmap.getHeight();

		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, tWidth, tHeight, tFlipInYMatrix, true);

		int tCentreX = mFaceRect.centerX();
		int tCentreY = mFaceRect.centerY();

		// tWidth over the bitmap-per-display ratio is the displayed width, so with mWidth 400 a
		// centre at x 100 moves to 300, its mirrored spot.
		setPosition((int) (tWidth/((float)mImageWidth/(float)mWidth)) - tCentreX, tCentreY, mScale);

		mFacebashThread.mFightView.mFighter[mPlayerID-1].flip = !mFacebashThread.mFightView.mFighter[mPlayerID-1].flip;
	}

	public void setCentre(float pX, float pY) 
	{
		// Touch x is in view coordinates; removing mBorderX gives picture coordinates.
		int tCentreX = (int) (pX - mBorderX);
		int tCentreY = (int) pY;

		setPosition(tCentreX, tCentreY, mScale);

	}
	
	//sets the size of the face rect
	public void setSize(int progress) {

		float tScale = ((float) progress/100);

		// Progress below 10 is ignored, so the square never shrinks under a tenth of the shorter
		// side; 50 gives scale 0.5 around the current centre.
		if (progress >= 10)
		{
			int tCentreX = mFaceRect.centerX();
			int tCentreY = mFaceRect.centerY();

			setPosition(tCentreX, tCentreY, tScale);
		}
	}

	//calls setPosition to centre and fit
	public void startEditing(facebashThread pFacebashThread, int pPlayerID)
	{	
		mFacebashThread = pFacebashThread;
		mPlayerID = pPlayerID;
		//centre and fit
		if (mWidth > 0)
		{
			setPosition(mFacebashThread.mFightView.mFighter[mPlayerID-1].x, mFacebashThread.mFightView.mFighter[mPlayerID-1].y, mFacebashThread.mFightView.mFighter[mPlayerID-1].scale);
		}
		mSizeBar.setProgress((int) (mScale * 100));
	}

	//loads the users picture
	public void setImage (Uri pFile) throws FileNotFoundException, IOException 
	{
		mBitmap = MediaStore.Images.Media.getBitmap(
				getContext().getContentResolver(), pFile);

		mImageWidth = mBitmap.getWidth();
		mImageHeight = mBitmap.getHeight();

		mRatio = (float) mBitmap.getWidth()/ (float) mBitmap.getHeight();
		
		if (mWidth == -1) //this is the first time image set after init
		{
			mWidth = mImageWidth;
			mHeight = mImageHeight;
		}
		else if (mRatio > 1.0f)
		{
			mWidth = getWidth();
			mHeight = (int) (mWidth/ mRatio);
		}
		else
		{
			mHeight = getHeight();
			mWidth = (int) (mHeight* mRatio);
		}
		
		// Mirror toggles the flag back, so clearing it first leaves the fighter flipped and the
		// new picture flipped to match.
		if (mFacebashThread.mFightView.mFighter[mPlayerID-1].flip)
		{
			mFacebashThread.mFightView.mFighter[mPlayerID-1].flip = false;
			Mirror();
		}
		
		setPosition(-1, -1, mScale); //set the position of the user's centred cropped image
		
		mFacebashThread.SetFighterImage(mPlayerID, mBitmap); //set the fullbody image in the sprite

	}

	/**
	 * Replaces the full picture given by setImage with the cropped face, then ends editing.
	 */
	public void Done()
	{
		mFacebashThread.SetFighterImage(mPlayerID, mCurrentFaceBitmap);
		mFacebashThread.DoneEditing();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		//horizontal offset of the image inside the view
		mBorderX = getWidth()-mWidth;
	
		// Drawn area before the border shift; an empty face square starts as this whole area.
		Rect tDestinationRect = new Rect(0,0,mWidth, mHeight);

		if (mFaceRect.isEmpty())
		{
			mFaceRect.left = 	tDestinationRect.left;
			mFaceRect.right = 	tDestinationRect.right;
			mFaceRect.top = 	tDestinationRect.top;
			mFaceRect.bottom = 	tDestinationRect.bottom;
		}

		// Shifting right puts the picture against the view's right edge.
		tDestinationRect.left += mBorderX;
		tDestinationRect.right += mBorderX;

		canvas.drawBitmap(mBitmap, null, tDestinationRect, null);
		
		Paint tCyanHighlight = new Paint();
		tCyanHighlight.setARGB(255, 90, 255, 255);
		// Multiply scales red by 90/255 and keeps green and blue, tinting the square cyan.
		Xfermode tXferModeHighlight = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY); 
		tCyanHighlight.setXfermode(tXferModeHighlight);
		
		if (!mFaceRect.isEmpty())
		{
			tDestinationRect.left = 	mFaceRect.left + mBorderX;
			tDestinationRect.right = 	mFaceRect.right + mBorderX;
			tDestinationRect.top = 	mFaceRect.top;
			tDestinationRect.bottom = 	mFaceRect.bottom;
			
			canvas.drawRect(tDestinationRect, tCyanHighlight);
		}

	}

	/**
	 * Takes all the space offered and fits the picture by mRatio; a 480-wide space with ratio 2
	 * gives 480x240.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		/* 
		 * Get the width that our parent container has told us
		 * we can be - don't change this!
		 */
		int tWidth = MeasureSpec.getSize(widthMeasureSpec);
		int tHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Required.
		setMeasuredDimension(tWidth, tHeight);

		if (mRatio > 1.0f)
		{
			mWidth = tWidth;
			mHeight = (int) (tWidth/ mRatio);		
		}
		else
		{
			mHeight = tHeight;
			mWidth = (int) (tHeight* mRatio);
		}
	}

	@Override
	protected void onSizeChanged(int pNewX, int pNewY, int pOldX, int pOldY) 
	{
		if (mRatio > 1.0f)
		{
			mWidth = pNewX;
			mHeight = (int) (pNewX/ mRatio);
		}
		else
		{
			mHeight = pNewY;
			mWidth = (int) (pNewY * mRatio);
		}
		// A new size keeps the fighter's stored centre, clamped into the new size.
		setPosition(-1, -1, mScale);
	}

	/**
	 * Only drags over the picture move the square; returning true keeps the view receiving the
	 * gesture's later events.
	 */
	public boolean onTouchEvent (MotionEvent pEvent)
	{
		if (pEvent.getAction() == MotionEvent.ACTION_MOVE) //on moving
		{
			if (pEvent.getX() >= mBorderX)
			{
				setCentre(pEvent.getX(), pEvent.getY());
			}

		}
		return true;
	}
	
}
