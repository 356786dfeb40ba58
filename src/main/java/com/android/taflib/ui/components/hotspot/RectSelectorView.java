package com.android.taflib.ui.components.hotspot;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.DisplayHelper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This class represents a rectangular hotspot.<br/>
 * It supports dragging and resizing using the touch interaction.<br/>
 * To avoid problem when the layout is refreshed (ie: when switching activity), be sure to call setup method in order
 * to launch graphic tools initialization.<br/>
 *
 */
public class RectSelectorView extends View {

    public String TAG = RectSelectorView.class.getSimpleName();
    //The view context
    private Context mContext;
    //The main paint to draw offscreen drawings
    private Paint mMainPaint;
    //The paint to draw background color
    private Paint mBgPaint;
    //The paint to draw the selector rectangle
    private Paint mRectPaint;
    //The offscreen background
    private Bitmap background;
    //The offscreen background canvas
    private Canvas mBackgroundCanvas;
    //Offscreen drawing mutex
    private Object mDrawMutex = new Object();
    //The main view listener
    private RectSelectorView.DragOnTouchListener mDragOnTouchListener;
    //The main view width
    int mWidth;
    //The main view height
    int mHeight;
    //The background color
    int mBgColor;
    //The normal grid and handlers color
    int mNormalGridColor;
    //The highlighted grid and handlers color
    int mActiveGridColor;
    //Keep the last selected grid color
    int mGridColor;
    //The grid stroke width
    int mRectStrokeWidth;
    //The handlers length
    int mHandlerLength;
    //The handlers
    ArrayList<ResizingHandler> mHandlers;

    //The volatile main view movement state
    private volatile boolean mIsMoving = false;

    private int mStartMovingX;

    private int mStartMovingY;

    //Extra padding added around the view rectangle
    int mTouchPadding;


    public RectSelectorView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public RectSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public RectSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Draws offscreen bitmap into the main canvas.
     *
     * @param canvas : the main canvas
     */
    private void drawBackground(Canvas canvas) {
        if (background != null && !background.isRecycled()) {
            // The lock matches regenerateBackground, so a half-redrawn bitmap is not copied to the
            // screen.
            synchronized (mDrawMutex) {
                canvas.drawBitmap(background, 0, 0, mMainPaint);
            }
        } else {
            if (Gtaf.isDebug()) {
                LogHelper.log(TAG, "Background not created");
            }
        }
    }

    /**
     * Draws the object on the given canvas<br/>
     * <b>It is used only when refreshing the offscreen background</b><br/>
     * We assume that every dynamic part of the view will be drawn by the main onDraw() method<br/>
     *
     * @param canvas : the canvas to use
     */

    private void drawBase(Canvas canvas) {
        canvas.drawColor(mBgColor);
        // The rectangle is inset by half a handler plus half the stroke so the handlers, drawn
        // centered on the edges, and the full stroke width stay inside the bitmap.
        int displacement = mHandlerLength / 2 + mRectStrokeWidth / 2;
        mRectPaint.setStrokeWidth(mRectStrokeWidth);
        canvas.drawRect(displacement, displacement, mWidth - displacement, mHeight - displacement, mRectPaint);
        for (ResizingHandler handler : mHandlers) {
            handler.draw(canvas);
        }

    }

    //Creates the offscreen background bitmap for the current view size
    private void initBackground() {
        //recycle the old bitmap
        ViewHelper.recycleBitmap(background);
        // With a zero width or height no bitmap is created, and drawBackground then only logs; the
        // previous bitmap has already been recycled.
        if (mWidth == 0 || mHeight == 0) return;
        background = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mBackgroundCanvas = new Canvas(background);
    }

    private void initGraphicTools() {

        mBgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setDither(true);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(mBgColor);

        mRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setDither(true);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(mGridColor);

        for (ResizingHandler handler : mHandlers) {
            // The handlers are always painted with the active color; only the rectangle stroke
            // switches between the normal and active colors.
            handler.updateColor(mActiveGridColor);
        }
        //Don't invalidate here to avoid side effect
    }

    /**
     * Initializes graphic tools sizes
     */
    private void initSizes() {
        if (Gtaf.isDebug()) {
            LogHelper.log("initSizes");
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // The stroke is one pixel per density unit, and handlers are 15 times that; for example at
        // density 2 the stroke is 2 px and the handler 30 px.
        mRectStrokeWidth = (int) DisplayHelper.getDensity(mContext);
        //Handler length is based on the stroke width
        mHandlerLength = mRectStrokeWidth * 15;
        // Each handler recomputes its bounds from the view's current size, so this must run after
        // the view has been measured.
        for (ResizingHandler handler : mHandlers) {
            handler.updateSideLength(mHandlerLength);
        }
        invalidate();
    }

    /**
     * Initialize a set of default parameters.<br/>
     * To reset the view to a specific look, override those default when using this class.
     */
    private void loadDefaults() {
        mBgColor = Color.parseColor("#44000000");
        mNormalGridColor = Color.parseColor("#33ffffff");
        mActiveGridColor = Color.parseColor("#ffffff");
        mGridColor = mNormalGridColor;
    }

    /**
     * Move the view, keeping it inside the parent layout.
     *
     * @param x the new x position
     * @param y the new y position
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void moveView(int x, int y) {
        int newX = 0;
        int newY = 0;
        // The parent must be a RelativeLayout, otherwise the cast throws.
        RelativeLayout parent = (RelativeLayout) getParent();
        int parentW = parent.getWidth();
        int parentH = parent.getHeight();
        // x and y are raw screen coordinates, while setX/setY are relative to the parent, so this
        // assumes the parent sits at the window origin.
        newX = Math.round(x - mStartMovingX);
        newY = Math.round(y - mStartMovingY);
        if (newX < 0) {
            newX = 0;
        }
        // The clamps keep the view fully inside the parent; for example with parentW=500, width
        // 200 and newX=350, newX becomes 300. When the view is wider than the parent, the second
        // clamp makes newX negative.
        if (newX + getWidth() >= parentW) {
            newX = parentW - getWidth();
        }

        if (newY < 0) {
            newY = 0;
        }
        if (newY + getHeight() >= parentH) {

            newY = parentH - getHeight();
        }
        setX(newX);
        setY(newY);
    }

    /**
     * Initializes the view. Called by the constructors.
     */
    void init() {
        mMainPaint = new Paint();
        mBgPaint = new Paint();
        mRectPaint = new Paint();
        mBackgroundCanvas = new Canvas();
        loadDefaults();
        setFocusable(true);
        setClickable(true);
        mTouchPadding = (int) (DisplayHelper.getDensity(mContext) * 25);
        // This value is temporary; it is replaced once onSizeChanged calls initSizes.
        mHandlerLength = 50; // will be set up when onSizeChanged is called.
        mHandlers = new ArrayList<ResizingHandler>();
        mHandlers.add(new ResizingHandler(RectSelectorView.this, ResizingHandler.POSITION_TOP, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(RectSelectorView.this, ResizingHandler.POSITION_RIGHT, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(RectSelectorView.this, ResizingHandler.POSITION_BOTTOM, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(RectSelectorView.this, ResizingHandler.POSITION_LEFT, mHandlerLength, mGridColor));
        initView();
        initGraphicTools();
    }

    void initView() {
        mDragOnTouchListener = new RectSelectorView.DragOnTouchListener(this);
        setOnTouchListener(mDragOnTouchListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The order matters: the sizes must be set before the bitmap is created, and the bitmap
        // must exist before it is drawn into.
        initSizes();
        initBackground();
        regenerateBackground();
        invalidate();
    }

    /**
     * Force a background regeneration.
     * <p/>
     * This method is called by {@link #onSizeChanged(int, int, int, int)} and when the grid color is updated.
     * Don't forget to call {@link #invalidate()} afterwards.
     */
    private void regenerateBackground() {
        synchronized (mDrawMutex) {
            // Clearing with CLEAR mode resets the pixels to transparent, so the semi-transparent
            // background color is not layered again on each regeneration.
            mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawBase(mBackgroundCanvas);
        }
    }

    /**
     * Sets the background color of the selector.
     *
     * @param bgColor the background color
     */
    public void setBgColor(int bgColor) {
        // The new color is applied only when the background is regenerated next time.
        mBgColor = bgColor;
    }

    /**
     * Sets the view position on the parent layout
     * This method assume that relative layout is used as parent layout
     *
     * @param x : the new x value
     * @param y : the new y value
     */
    public void setPosition(int x, int y) {
        // The grab offset is cleared so that x and y are used as the target position directly.
        mStartMovingX = 0;
        mStartMovingY = 0;
        moveView(x, y);

    }

    /**
     * The color to use when handlers and grid are highlighted
     *
     * @param selectorActiveColor the highlighted color
     */
    public void setSelectorActiveColor(int selectorActiveColor) {
        mActiveGridColor = selectorActiveColor;
    }

    /**
     * The color to use when hanlders and grid are not highlighted.
     */
    public void setSelectorColor(int selectorColor) {
        mNormalGridColor = selectorColor;
    }

    /**
     * Called once the layout is ready or anytime when the layout is refreshed (may be unloaded)
     */
    public void setup() {
        initGraphicTools();
        // This also redraws the background, so it requires that onSizeChanged has already created
        // the bitmap canvas.
        updateGridColor(mNormalGridColor);
    }


    /**
     * updates the selector grid color.
     *
     * @param gridColor the new grid color
     */
    private void updateGridColor(int gridColor) {
        mGridColor = gridColor;
        mRectPaint.setColor(mGridColor);
        regenerateBackground();
        invalidate();
    }

    /**
     * Return the view rectangle in window coordinates.
     *
     * @return the abs rect
     */
    public Rect getAbsRect() {
        Point pos = ViewHelper.getLocationInWindow(this);
        return new Rect(pos.x, pos.y, pos.x + getWidth(), pos.y + getHeight());
    }

    /**
     * @return the absolute rectangle enlarged by the touch padding
     */
    public Rect getAugmentedRect() {
        Rect rect = getAbsRect();
        // The padding enlarges the area on every side, for example 25 px at density 1 turns a
        // 100x100 rect into 150x150.
        return new Rect(rect.left - mTouchPadding, rect.top - mTouchPadding, rect.right + mTouchPadding, rect.bottom + mTouchPadding);
    }

    /**
     * @return the view position in layout coordinates
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Point getPosition() {
        Point pos = new Point();
        pos.x = (int) getX();
        pos.y = (int) getY();

        return pos;
    }

    /**
     * Return the view rectangle based on layout positions
     **/
    public Rect getRect() {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * @return the currently selected rectangle, where the view is now drawn (layout position plus
     * the translation that dragging sets)
     */
    public Rect getSelected() {
        return new Rect((int) getX(), (int) getY(), (int) getX() + getWidth(), (int) getY() + getHeight());
    }

    /**
     * @return the selected area in window coordinates
     */
    public Rect getSelectedArea() {
        return getAbsRect();
    }


    /**
     * Defines the generic behavior of the 4 handlers.
     * Each handler knows its position in the grid.
     * It updates the associated view accordingly.
     * At this stage, the handler is forced to be a circle.
     */
    private static class ResizingHandler {
        public static int POSITION_TOP = 0;
        public static int POSITION_RIGHT = 1;
        public static int POSITION_BOTTOM = 2;
        public static int POSITION_LEFT = 3;
        private Paint mHandlerPaint;
        private View mTargetView;
        private RectF mBounds;
        private int mPosition;
        private int mSideLength;
        private int mTargetMinSize;
        private Point mDownLocalPos;
        private Point mDownAbsPos;
        private boolean mIsTouchDown;
        int mBgColor;

        /**
         * @param parent     the parent of the handler
         * @param position   the position of the handler
         * @param sideLength the handler side size
         * @param bgColor    the color to use on display
         */
        public ResizingHandler(View parent, int position, int sideLength, int bgColor) {
            mTargetView = parent;
            mPosition = position;
            mSideLength = sideLength;
            mBgColor = bgColor;
            // The minimum size is fixed at the side length given at construction; later calls to
            // updateSideLength do not change it.
            mTargetMinSize = sideLength;
            setup();
        }

        /**
         * Define the handler location.
         */
        private void measure() {
            // The bounds are taken from the target view's current size; before layout this is 0,
            // so the bounds end up at or around the origin.
            int width = mTargetView.getWidth();
            int height = mTargetView.getHeight();
            int w2 = width / 2;
            int half = mSideLength / 2;
            int ltbWidthLeft = w2 - half;
            int ltbWidthRight = w2 + half;
            int h2 = height / 2;
            int ltbHeightTop = h2 - half;
            int ltbHeightBottom = h2 + half;

            if (mPosition == POSITION_TOP) {
                // Each handler is a square of mSideLength centered on its edge's midpoint and
                // touching that edge, for example with width 200 and side 30 the top handler spans
                // x 85 to 115 and y 0 to 30.
                mBounds = new RectF(ltbWidthLeft, 0, ltbWidthRight, mSideLength);
            } else if (mPosition == POSITION_RIGHT) {
                mBounds = new RectF(width - mSideLength, ltbHeightTop, width, ltbHeightBottom);
            } else if (mPosition == POSITION_BOTTOM) {
                mBounds = new RectF(ltbWidthLeft, height - mSideLength, ltbWidthRight, height);
            } else if (mPosition == POSITION_LEFT) {
                mBounds = new RectF(0, ltbHeightTop, mSideLength, ltbHeightBottom);
            }
        }

        private void resize() {
        }

        /**
         * Draws the handler
         *
         * @param canvas the canvas to draw on.
         */
        public void draw(Canvas canvas) {
            canvas.drawOval(mBounds, mHandlerPaint);
        }

        /**
         * Check if touch is performed within the handler bound and update both the resized view and the handler.
         *
         * @param event the last motion event
         * @return true if the touch event is inside the  handler ltb or if a touch sequence is being processed.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean processTouchEvent(MotionEvent event) {
            int eX = (int) event.getX();
            int eY = (int) event.getY();
            int eR_X = (int) event.getRawX();
            int eR_Y = (int) event.getRawY();
            // Events outside the handler are ignored unless this handler already owns a gesture,
            // so a fast drag that leaves the small oval keeps resizing.
            if (!mBounds.contains(eX, eY) && !mIsTouchDown) return false;

            Point location = ViewHelper.getLocationInWindow(mTargetView);
            // Offsets are taken from raw coordinates minus the view's window location, since
            // getX/getY change meaning once the view itself is moved during the gesture.
            int relEvX = eR_X - location.x;
            int relEvY = eR_Y - location.y;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownLocalPos.x = relEvX;
                mDownLocalPos.y = relEvY;

                mDownAbsPos.x = eR_X;
                mDownAbsPos.y = eR_Y;

                mIsTouchDown = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mIsTouchDown = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mIsTouchDown) {
                    int deltaX = eR_X - mDownAbsPos.x;
                    int deltaY = eR_Y - mDownAbsPos.y;

                    if (mPosition == POSITION_TOP) {
                        //move the top edge while keeping the original grip position, but not below
                        //the point where the view would shrink under its minimum height
                        mTargetView.setY(Math.min(eR_Y - mDownLocalPos.y,
                                mTargetView.getY() + mTargetView.getHeight() - mTargetMinSize));
                        // enlarge or shrink the view height up to max or min values
                        ViewHelper.updateViewSize(mTargetView, 0, -deltaY, mTargetMinSize);
                    } else if (mPosition == POSITION_RIGHT) {
                        // enlarge or shrink the view width up to max or min values
                        ViewHelper.updateViewSize(mTargetView, deltaX, 0, mTargetMinSize);
                    } else if (mPosition == POSITION_BOTTOM) {
                        // enlarge or shrink the view height up to max or min values
                        ViewHelper.updateViewSize(mTargetView, 0, deltaY, mTargetMinSize);
                    } else if (mPosition == POSITION_LEFT) {
                        //move the left edge while keeping the original grip position, but not past
                        //the point where the view would shrink under its minimum width
                        mTargetView.setX(Math.min(eR_X - mDownLocalPos.x,
                                mTargetView.getX() + mTargetView.getWidth() - mTargetMinSize));
                        // enlarge or shrink the view width up to max or min values
                        ViewHelper.updateViewSize(mTargetView, -deltaX, 0, mTargetMinSize);
                    }
                    // The reference point advances on every move, so each delta is incremental;
                    // for example a drag from y=300 to y=310 and then to y=315 yields deltaY 10
                    // and then 5, not 10 and 15.
                    mDownAbsPos.x = eR_X;
                    mDownAbsPos.y = eR_Y;
                }

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsTouchDown = false;
            }

            return true;
        }

        /**
         * Prepare the handler.
         * It may be called when the host view is resized or when associated layout is refreshed (e.g. appears or disappears).
         */
        public void setup() {
            mDownLocalPos = new Point();
            mDownAbsPos = new Point();
            measure();
            mHandlerPaint = new Paint();
            mHandlerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mHandlerPaint.setDither(true);
            mHandlerPaint.setStyle(Paint.Style.FILL);
            mHandlerPaint.setColor(mBgColor);
        }

        public void updateColor(int color) {
            mBgColor = color;
            mHandlerPaint.setColor(mBgColor);
            //no need to invalidate at this stage.
        }


        public void updateSideLength(int sideLength) {
            mSideLength = sideLength;
            measure();
        }

    }

    /**
     * Touch listener, process touch, resize and move the main view.
     */
    private static class DragOnTouchListener implements View.OnTouchListener {

        WeakReference<RectSelectorView> outerPtr;

        public DragOnTouchListener(RectSelectorView outer) {
            outerPtr = new WeakReference<RectSelectorView>(outer);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The listener holds only a weak reference to the view; once it is gone, events are
            // passed on unhandled.
            RectSelectorView outer = outerPtr.get();
            if (outer == null) return false;
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            // Every handler is asked in order top, right, bottom, left; on an overlap the earlier
            // handler in this list wins.
            for (ResizingHandler handler : outer.mHandlers) {

                if (handler.processTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (Gtaf.isDebug()) LogHelper.log("ACTION_DOWN");
                        //Highlight the view if not yet highlighted
                        outer.updateGridColor(outer.mActiveGridColor);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction()
                            == MotionEvent.ACTION_CANCEL) {
                        if (Gtaf.isDebug()) LogHelper.log("ACTION_UP or mNormalGridColor");
                        //Reset the view to a normal look
                        outer.updateGridColor(outer.mNormalGridColor);
                    }

                    //stop here to avoid moving the view while resizing
                    return false;
                }
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) outer.getLayoutParams();
                Point location = ViewHelper.getLocationInWindow(outer);
                // The grab offset inside the view is stored so that moveView keeps the same point
                // of the view under the finger instead of jumping its corner to the pointer.
                outer.mStartMovingX = eventX - location.x;
                outer.mStartMovingY = eventY - location.y;
                outer.mIsMoving = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                outer.mIsMoving = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && outer.mIsMoving) {
                outer.moveView(eventX, eventY);
            }

            return false;
        }
    }
}
