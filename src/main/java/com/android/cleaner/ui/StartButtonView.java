/*
 * Draws a round start button with a progress ring as a custom View, rendering into two off-screen
 * bitmaps that onDraw copies to the screen. Shape geometry is kept in unit coordinates (0..1), set
 * by initDrawingTools and initSizes, and regenerateDynamicBG scales it by the view width when it
 * repaints the dynamic bitmap. onMeasure forces a square size; onSizeChanged then sizes the
 * shapes, allocates the bitmaps and renders them, so the constructor must have built the drawing
 * tools first. State changes post a repaint through a Handler, touch handling tracks a press
 * inside the inner circle, and a shared lock keeps bitmap rendering and onDraw apart.
 */
package com.android.cleaner.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.cleaner.R;
import com.android.taflib.helpers.DisplayHelper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.ResHelper;
import com.android.taflib.helpers.ViewHelper;

public class StartButtonView extends View {

	/**
	 * Values held in mState; STATE_PROCESS makes onTouchDown ignore presses and drawPowerButton
	 * gray out the icon.
	 */
	public static int STATE_OFF = 0;
	public static int STATE_ON = 1;
	public static int STATE_PROCESS = 2;
	
	public static int TYPE_POWER = 0;
	public static int TYPE_PLAY = 1;
	
	private boolean mIsVisible = true;
	
	/**
	 * Pixel size of the square view, -1 until onMeasure runs; mWidth is also the scale factor that
	 * turns unit geometry into pixels.
	 */
	int mWidth = -1, mHeight = -1, mHCenter = -1, mVCenter = -1;
	float mOuterRimSize;
	private Context mContext;
	private int mGlowColor, mShadowColor, mProgressTrackBgColor, mProgressColor;
	/**
	 * Volatile because setState may store it from another thread while the posted repaint reads it
	 * on the handler's thread.
	 */
	private volatile int mState = STATE_OFF; 
	String TAG = StartButtonView.class.getSimpleName();
	
	private float mProgress = 0.0f;
	
	private boolean mIsProgressing;
	private boolean mIsPressed = false;
	
	private int mInnerBtnBgStartColor;
	private int mInnerBtnBgEndColor;
	private int mInnerDipBgStartColor;
	private int mInnerDipBgEndColor;
	
	private int mOnIconResID;
	private int mOffIconResID;
	
	/**
	 * Lock shared by drawBackground and the regenerate methods so onDraw never copies a bitmap
	 * that is half repainted.
	 */
	private Object mDrawMutex = new Object();
	
	private OnClickListener mOnClickListener;
	Paint mDropShadowPaint;
	Paint mProgressTrackPaint;
	Paint mProgressPaint;
	Paint mProgressThumbPaint;
	Paint mPowerButtonPaint;
	Paint mInnerBtnPaint;
	Paint mInnerBtnShadowPaint;
	Paint mInnerDipPaint;
	Paint mInnerRimOverlapPaint;
	RectF mInnerBtnShadowRect;
	float mShadowBigSize, mShadowSmallSize;
	
	RectF mInnerBtnRect;
	RectF mInnerDipRect;
	private RectF viewRect;	
	float mProgressTrackSize;
	private Paint backgroundPaint;
	
	RectF mProgressTrackRect;
	RectF mProgressRect;
	Handler mUiHandler;
	
	/**
	 * Layer repainted on each state, press or progress change; mBackground is a separate static
	 * layer drawn beneath it.
	 */
	Bitmap mDynamicBG;
	Canvas mDynamicBGCanvas;
	
	Bitmap mBackground;
	Canvas mBackgroundCanvas;
	
	Bitmap mPowerButtonBitmap = null;
	
	/**
	 * Fractions of the outer rim size: with the rim at 0.09, the big shadow offset is 0.0225 and
	 * the small one 0.0045 of the view width.
	 */
	float mShadowBigSizeFactor = 0.25f;
	float mShadowSmallSizeFactor = 0.05f;
	
	/**
	 * Unlike the two-argument constructor, this one skips loadDefaultValues, so colors and icon
	 * IDs stay 0 until the setters run.
	 */
	public StartButtonView(Context context) {
		super(context);	
		mContext = context;	
		init();
	}

	public StartButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		loadDefaultValues();
		parseAttrs(attrs);
		init();
	}
	
	/**
	 * Bails out with a warning before the first onSizeChanged, while the bitmaps don't exist yet.
	 */
	private void drawBackground(Canvas canvas) {
		if (mBackground == null || mDynamicBG == null) {
			LogHelper.logw(TAG, "Background not created");
			return;
		}
		
		synchronized (mDrawMutex) {
			// The static layer goes first so the dynamic layer paints over it.
			canvas.drawBitmap(mBackground, 0, 0, backgroundPaint);
			canvas.drawBitmap(mDynamicBG, 0, 0, backgroundPaint);
		}
	}
	
	private void drawInnerBtn(Canvas canvas) {
		
		// The gradient runs from y=0 to y=1 in unit space, so it spans the full view height, start
		// color at the top and end color at the bottom.
		mInnerBtnPaint.setShader(new LinearGradient(
				0.5f, 0, 0.5f, 1, 
				new int[] { mInnerBtnBgStartColor, mInnerBtnBgEndColor },
				new float[] {0, 1},
				Shader.TileMode.CLAMP));
		
		mInnerDipPaint.setShader(new LinearGradient(
				0.5f, 0, 0.5f, 1, 
				new int[] { mInnerDipBgStartColor, mInnerDipBgEndColor },
				new float[] {0, 1},
				Shader.TileMode.CLAMP));
		
		RectF btnRect = new RectF(mInnerBtnRect);
		RectF dipRect = new RectF(mInnerDipRect);
				
		// A press shrinks both ovals by 0.01 on every side, e.g. 2 px per side on a 200 px view,
		// so the button looks pushed in.
		if (mIsPressed) {
			btnRect.top += 0.01f;
			btnRect.bottom -= 0.01f;
			btnRect.left += 0.01f;
			btnRect.right -= 0.01f;
			dipRect.top += 0.01f;
			dipRect.bottom -= 0.01f;
			dipRect.left += 0.01f;
			dipRect.right -= 0.01f;
		}
		
		canvas.drawOval(btnRect, mInnerBtnPaint);
		canvas.drawOval(dipRect, mInnerDipPaint);
	}
	
	/**
	 * Called before the canvas is scaled, so it converts the unit shadow rect to pixels itself.
	 */
	private void drawInnerBtnShadow(Canvas canvas) {
		int r0, r1, r2, r3;
		r0 = r1 = r2 = r3 = mShadowColor;
		
		// No shadow while pressed or during progress, so the button looks flat in those states.
		if (mIsPressed || mIsProgressing) {
			return;
		}
		
		RectF inner = new RectF();
		inner.set(mInnerBtnShadowRect.left * mWidth, 
				mInnerBtnShadowRect.top * mHeight, 
				mInnerBtnShadowRect.right * mWidth, 
				mInnerBtnShadowRect.bottom * mHeight);	

		mInnerBtnShadowPaint.setShader(new RadialGradient(0.5f, 0.5f,
				inner.height() / 2.0f, new int[] { r0, r1 },
				new float[] { 0.5f, 1f },
				Shader.TileMode.CLAMP));
		
		// For a 200 px view the blur is 200 * 0.0225 = 4.5, truncated to 4 px.
		int blurRadius = (int) (mWidth * mShadowBigSize);
		mInnerBtnShadowPaint.setMaskFilter(new BlurMaskFilter(
				blurRadius, BlurMaskFilter.Blur.NORMAL));
		
		canvas.drawOval(inner, mInnerBtnShadowPaint);
	}
	
    private void drawPowerButton(Canvas canvas) {

    	// Both icons must be set; with either ID at 0 no icon is drawn at all.
    	if (mOnIconResID == 0 || mOffIconResID == 0) 
    		return;
    	
    	// The previous icon bitmap is recycled because a fresh one is decoded on every
    	// regeneration.
    	if (mPowerButtonBitmap != null) {
    		ViewHelper.recycleBitmap(mPowerButtonBitmap);
    	}
    	
        Resources r = getContext().getResources();
        if (r != null) {
			if(mState == STATE_ON) {
				mPowerButtonBitmap = BitmapFactory.decodeResource(r, mOnIconResID);	
			}
			else {
				mPowerButtonBitmap = BitmapFactory.decodeResource(r, mOffIconResID);
			}			
		}
        
    	// Integer math centers the icon on the square view: at 200 px, size is 40 and left = top =
    	// 100 - 20 = 80.
    	int size = mWidth / 5;
        float left = mHeight / 2 - size / 2;
        float top  = left;

        mPowerButtonBitmap = scaleBitmap(mPowerButtonBitmap, size, size);

        // The grayscale filter goes on only for this one draw and comes off right after, so the
        // shared paint doesn't stay gray.
        if (mState == STATE_PROCESS) {
        	addGrayscaleFilter(mPowerButtonPaint);
        }

        canvas.drawBitmap(mPowerButtonBitmap, left, top, mPowerButtonPaint);
        
        if (mState == STATE_PROCESS) {
        	removeGrayscaleFilter(mPowerButtonPaint);
        }
    }

	private void drawProgress(Canvas canvas ) {
		// Progress runs from 0 to 1; starting at -90 degrees puts the arc's start at 12 o'clock
		// and sweeps clockwise, e.g. 0.25 gives a quarter ring.
		float sweep = 360f * mProgress;
		
		canvas.drawArc(mProgressTrackRect, -90, sweep, false, mProgressPaint);
						
		if (mIsProgressing) {
			// Works in unit space: the track rect is 0.9 wide, so r is 0.45 and the thumb radius
			// is 0.03 * 1.5 = 0.045.
			float r = mProgressTrackRect.width() / 2;	 		
	 		float thumbSize = mProgressTrackSize * 1.5f;
	 		// (x - h)^2 + (y - k)^2 = r^2
	 		//  h + r * sin(degree)
	 		// k - r * cos(degree)
	 		
	 		PointF point = new PointF();
	 		// At progress 0.25, x = 0.5 + 0.45 * 1 = 0.95 and y = 0.5 - 0 = 0.5, which puts the
	 		// thumb at 3 o'clock on the ring.
	 		point.x = 0.5f + (float) (r * Math.sin(mProgress * 2 * Math.PI));
	 		point.y = 0.5f - (float) (r * Math.cos(mProgress * 2 * Math.PI));
			
			canvas.drawCircle(point.x, point.y, thumbSize, mProgressThumbPaint);
		}
	}
	
	private void drawProgressTrack(Canvas canvas) { 
		canvas.drawArc(mProgressTrackRect, 0, 360, false, mProgressTrackPaint);
	}	
	
	/**
	 * AT_MOST and EXACTLY take the offered size; UNSPECIFIED falls back to 100 dp converted to
	 * pixels.
	 */
	private int chooseDimension(int mode, int size) {
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		} else { // (mode == MeasureSpec.UNSPECIFIED)
			return getPreferredSize();
		}
	}
	
	private int getPreferredSize() {
		return DisplayHelper.dpToPx(mContext, 100);
	}
	
	private void initBackground() { 
		// Before Honeycomb the old bitmaps are recycled explicitly before replacement; on later
		// versions they are simply dropped.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		if (mBackground != null) mBackground.recycle();
    		if (mDynamicBG != null) mDynamicBG.recycle();
    	} 
    	
    	// Create a matte surface
		mBackground = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mBackgroundCanvas = new Canvas(mBackground);
		
		// Create canvas for dynamic rendering
		mDynamicBG = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mDynamicBGCanvas = new Canvas(mDynamicBG);
	}
	
	
	
	// Initialize drawing tools
	private void initDrawingTools() { 
		mProgressRect = new RectF();
		mProgressPaint = new Paint();
		mProgressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mProgressPaint.setDither(true);
		mProgressPaint.setColor(mProgressColor);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		
		mProgressThumbPaint = new Paint();
		mProgressThumbPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mProgressThumbPaint.setDither(true);
		mProgressThumbPaint.setColor(mProgressColor);
		mProgressThumbPaint.setStyle(Paint.Style.FILL);
		
		mPowerButtonPaint = new Paint();
		mPowerButtonPaint.setFilterBitmap(true);
		
		mDropShadowPaint = new Paint();
		mDropShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mDropShadowPaint.setDither(true);
		mDropShadowPaint.setStyle(Paint.Style.FILL);
		
		mProgressTrackRect = new RectF();
		
		mProgressTrackPaint = new Paint();
		mProgressTrackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mProgressTrackPaint.setDither(true);
		mProgressTrackPaint.setStyle(Paint.Style.STROKE);
		mProgressTrackPaint.setColor(mProgressTrackBgColor);

		mInnerRimOverlapPaint = new Paint();
		mInnerRimOverlapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mInnerRimOverlapPaint.setDither(true);
		mInnerRimOverlapPaint.setColor(Color.rgb(61, 61, 61));
		mInnerRimOverlapPaint.setStyle(Paint.Style.FILL);

		mInnerBtnShadowRect = new RectF();
		mInnerBtnShadowPaint = new Paint();
		mInnerBtnShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mInnerBtnShadowPaint.setDither(true);
		mInnerBtnShadowPaint.setStyle(Paint.Style.FILL);
		
		mInnerBtnRect = new RectF();
		mInnerBtnPaint = new Paint();
		mInnerBtnPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mInnerBtnPaint.setDither(true);
		mInnerBtnPaint.setStyle(Paint.Style.FILL);
		
		mInnerDipRect = new RectF();
		mInnerDipPaint = new Paint();
		mInnerDipPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mInnerDipPaint.setDither(true);
		mInnerDipPaint.setStyle(Paint.Style.FILL);
		
		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
		backgroundPaint.setDither(true);

		// Unit geometry: with 0.05 padding the track spans 0.05..0.95, so the rim is 0.09 wide and
		// the track stroke 0.03.
		mProgressTrackRect.set(mPadding, mPadding, 1 - mPadding, 1 - mPadding);
		mOuterRimSize = mProgressTrackRect.width() * 0.1f;
		mProgressTrackSize = mOuterRimSize / 3;
	}
	
	/**
	 * Posts the invalidate to the handler so that calls from a worker thread, such as
	 * updateProgress, still invalidate on the handler's thread.
	 */
	private void invalidateOnUi() {
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
			
		});
	}
	
	private boolean isBackgroundReady() {
		return (mWidth > 0 && mHeight > 0) && mBackground != null
				&& mDynamicBG != null;
	}

	/**
	 * Hit test against the inner circle in pixels: on a 200 px view the center is (100,100) with
	 * radius 72, so a touch at (150,150) gives 2500 + 2500 = 5000 < 5184 and counts as inside.
	 */
	private boolean isTouchIn(float x, float y){
        float cX = mWidth * mInnerBtnRect.centerX();
        float cY = mHeight * mInnerBtnRect.centerY();
        float radius = mWidth * mInnerBtnRect.width() / 2;
        return Math.pow(x - cX, 2) + Math.pow(y - cY, 2) < Math.pow(radius, 2);
    }
	
	private void loadDefaultValues() {
		this.mOnIconResID = 0;
		this.mOffIconResID = 0;
		this.mShadowColor = ResHelper.getResColor(mContext, R.color.taf_startButton_dropShadow_bc);
		this.mGlowColor = ResHelper.getResColor(mContext, R.color.taf_startButton_glow_bc);
		this.mProgressTrackBgColor = ResHelper.getResColor(mContext, R.color.taf_startButton_progressTrack_bc);
		this.mProgressColor = ResHelper.getResColor(mContext, R.color.taf_startButton_progress_bc);
		this.mInnerBtnBgStartColor = ResHelper.getResColor(mContext, R.color.taf_startButton_innerBtn_bc_start);
		this.mInnerBtnBgEndColor = ResHelper.getResColor(mContext, R.color.taf_startButton_innerBtn_bc_end);
		this.mInnerDipBgStartColor = ResHelper.getResColor(mContext, R.color.taf_startButton_innerDip_bc_start);
		this.mInnerDipBgEndColor = ResHelper.getResColor(mContext, R.color.taf_startButton_innerDip_bc_end);
	}
	
	private void onCancelTouch() {
		mIsPressed = false;
		regenerateDynamicBG();
		invalidate();	
	}
	
	/**
	 * A press starts only inside the inner circle and never while busy; mIsPressed then gates
	 * onTouchUp.
	 */
	private void onTouchDown(float x, float y) {
		if (getState() == STATE_PROCESS) return;
		
		if (isTouchIn(x, y)) {
			mIsPressed = true;
			regenerateDynamicBG();
			invalidate();
		}
	}
	
	/**
	 * A click fires only when the press began inside and the finger also lifts inside; lifting
	 * outside just releases the pressed look.
	 */
	private void onTouchUp(float x, float y) {
		if (!mIsPressed) return;
		
		mIsPressed = false;
		regenerateDynamicBG();
		invalidate();	
		
		if (isTouchIn(x, y)) {
			onClickAction();
		}
	}
	
	/**
	 * Clears the static layer to transparent under the draw lock.
	 */
	private void regenerateBackground() {
		synchronized (mDrawMutex) {
			mBackgroundCanvas.drawColor(0, PorterDuff.Mode.CLEAR);	
			float size = getWidth();
			mBackgroundCanvas.save();
			mBackgroundCanvas.scale(size, size);
			mBackgroundCanvas.restore();
		}
	}

	private void regenerateDynamicBG() {		
		synchronized (mDrawMutex) {
			if (!isBackgroundReady()) {
				LogHelper.logw(TAG, "Background is not ready");
				return;
			}
		
			// The dynamic layer is cleared fully each time because it is repainted from scratch.
			mDynamicBGCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			float size = mWidth;
			
			// The shadow is drawn before scaling because it computes pixel coordinates; the icon
			// after restore for the same reason.
			drawInnerBtnShadow(mDynamicBGCanvas);
			mDynamicBGCanvas.save();
			// After this scale, unit coordinates 0..1 map onto the full view width in pixels.
			mDynamicBGCanvas.scale(size, size);
			if (mIsProgressing) drawProgressTrack(mDynamicBGCanvas);
			drawInnerBtn(mDynamicBGCanvas);
			drawProgress(mDynamicBGCanvas);
			mDynamicBGCanvas.restore();
			drawPowerButton(mDynamicBGCanvas);
		}
		
	}	
	
	private void setProgressTrackBgColor(int color) {
		this.mProgressTrackBgColor = color;
	}
	
	/**
	 * Stores the state at once but repaints later on the handler's thread, so the new look appears
	 * after the posted runnable runs.
	 */
	private void setState(int newState) {
		mState = newState;
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				updateDynamicBG();
			}
		});
	}
	
	/**
	 * Skips quietly until the bitmaps exist; onSizeChanged renders the current state when they are
	 * created.
	 */
	private void updateDynamicBG() {
		if (!isBackgroundReady()) return;
		
		regenerateDynamicBG();
		invalidateOnUi();
	}

	void addGrayscaleFilter(Paint p) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        p.setColorFilter(f);
	}

	public void enableShadow(boolean enabled) {
		mEnableShadow = enabled;
	}
	
	/**
	 * Clears progress before switching, so the posted repaint draws no ring, thumb or arc.
	 */
	public void finishProgress(boolean isDone) {
		mProgress = 0.0f;
		mIsProgressing = false;
		if (isDone) {
			switchOn();
		} else {
			switchOff();
		}
	}
	
	public int getState() {
		return mState;
		
	}
	
	void init() {
		mIsProgressing = false;
		// The Handler binds to the looper of the constructing thread, which is where setState and
		// invalidateOnUi post their work.
		mUiHandler = new Handler();
		initDrawingTools();		
	}
	
	/**
	 * Reads the measured size and turns the rim and shadow factors into unit rects for the inner
	 * button, its shadow and the dip, e.g. the inner button spans 0.14..0.86 and the dip
	 * 0.284..0.716.
	 */
	protected void initSizes() {
		mWidth = this.getMeasuredWidth();
		mHeight = this.getMeasuredHeight();
		mHCenter = mWidth / 2;
		mVCenter = mHeight / 2;
		
		// Stroke widths are in unit space and become pixels only through the canvas scale in
		// regenerateDynamicBG.
		mProgressPaint.setStrokeWidth(mProgressTrackSize);
		mProgressTrackPaint.setStrokeWidth(mProgressTrackSize);
		
		float totalSize = mOuterRimSize;
        
		mShadowBigSize = mOuterRimSize * mShadowBigSizeFactor;
        mShadowSmallSize = mOuterRimSize * mShadowSmallSizeFactor;
        
        mInnerBtnRect.set(mProgressTrackRect.left + totalSize,
				mProgressTrackRect.top + totalSize,
                mProgressTrackRect.right - totalSize,
                mProgressTrackRect.bottom - totalSize);
                
        mInnerBtnShadowRect.set(mInnerBtnRect.left, 
        		mInnerBtnRect.top - mShadowSmallSize, 
        		mInnerBtnRect.right, 
        		mInnerBtnRect.bottom + mShadowBigSize);
        
        float dipMargin = mInnerBtnRect.height() * 0.2f;
        mInnerDipRect.set(mInnerBtnRect.left + dipMargin,
				mInnerBtnRect.top + dipMargin,
                mInnerBtnRect.right - dipMargin,
                mInnerBtnRect.bottom - dipMargin);
	}
	
	public boolean isOff() {
		return mState == STATE_OFF;
	}
	
	public boolean isOn() {
		return mState == STATE_ON;
	}
	public void notifyOnClickListeners(View v) {
		if (mOnClickListener != null)
			mOnClickListener.onClick(v);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	public void onClickAction() {
		notifyOnClickListeners(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// A mode other than EXACTLY or AT_MOST gets a fixed 100 px; the smaller side wins, so
		// EXACTLY 300 wide and AT_MOST 250 high gives 250x250.
		int width = (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) ? widthSize : 100;
		int height = (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) ? heightSize : 100;
		
		int size = Math.min(width, height);
		
		setMeasuredDimension(size, size);
		
		if (size > 0) {
			mIsVisible = true;
		} else {
			mIsVisible = false;
		}
		
		viewRect = new RectF(0, 0, size, size);
		
		mWidth = size;
		mHeight = size;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		// Order matters: sizes before bitmaps, since initBackground allocates mWidth by mHeight,
		// and bitmaps before both regenerate calls, which draw into them.
		initSizes();
		initBackground();
		regenerateBackground();
		regenerateDynamicBG();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			onCancelTouch();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			onCancelTouch();
			break;
		}
		return true;
	}
	
	void parseAttrs(AttributeSet attrs) {
	}
	
	void removeGrayscaleFilter(Paint p) {
        p.setColorFilter(null);
	}
	/**
	 * Returns the source unchanged when the target size is not positive; otherwise draws it
	 * through a scale matrix into a new ARGB bitmap.
	 */
	public Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
		if (dstWidth <= 0 || dstHeight <= 0) {return src;}
		
		Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		float sx = (float) dstWidth / src.getWidth();
		float sy = (float) dstHeight / src.getHeight();
		
		Matrix m = new Matrix();
		m.setScale(sx, sy, 0, 0);
		Canvas canvas = new Canvas(dst);
		canvas.setMatrix(m);
		canvas.drawBitmap(src, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		
		return dst;
	}
	public void setDropShadowColor(int color) {
		mShadowColor = color;
	}
	public void setInnerBtnBgColors(int colorStart, int colorEnd) {
		mInnerBtnBgStartColor = colorStart;
		mInnerBtnBgEndColor = colorEnd;
	}
	
	public void setInnerDipBgColors(int colorStart, int colorEnd) {
		mInnerDipBgStartColor = colorStart;
		mInnerDipBgEndColor = colorEnd;
	}
	
	public void setOffIcon(int resID) {
		mOffIconResID = resID;
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}	
	
	public void setOnIcon(int resID) {
		mOnIconResID = resID;
	}
	
	/**
	 * Only stores the value; unlike updateProgress, it does no repaint.
	 */
	public void setProgress(float progress) {
		mProgress = progress;
	}
	
	/**
	 * The paints read this color only in initDrawingTools, so it takes effect after setup() runs.
	 */
	public void setProgressColor(int color) {
		mProgressColor = color;
	}
	
	public void setState(boolean state) {
		if (state) {
			setState(STATE_ON);
		} else {
			setState(STATE_OFF);
		}
	}
	
	/**
	 * Rebuilds paints and rects from the current color fields; the geometry rects are filled again
	 * only by initSizes, which runs from onSizeChanged.
	 */
	public void setup() {
		initDrawingTools();
	}
	
	/**
	 * Switches to the busy state, then resets progress and turns on the progress track and thumb
	 * for the following redraws.
	 */
	public void startProgress() {
		switchBusy();
		mProgress = 0.0f;
		mIsProgressing = true;
	}

	public void switchBusy() {
		setState(STATE_PROCESS);
	}
	
	public void switchOff() {
		setState(STATE_OFF);
	}
	
	public void switchOn() {
		setState(STATE_ON);
	}
	
	/**
	 * Repaints the dynamic layer on the calling thread under the draw lock, then posts the
	 * invalidate to the handler.
	 */
	public void updateProgress(float progress) {
		mProgress = progress;
		regenerateDynamicBG();
		invalidateOnUi();
	}
	
	boolean mEnableShadow = false;
	/**
	 * Padding is a fraction of the view size, not pixels.
	 */
	float mPadding = 0.05f;	
}
