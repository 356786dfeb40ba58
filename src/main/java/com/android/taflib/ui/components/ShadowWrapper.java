/*
 * Frame layout that paints a blurred drop shadow, rectangle or oval, behind its children and hides
 * it while pressed. The shadow is drawn into an offscreen bitmap. A size change allocates that
 * bitmap and draws the shadow, onDraw only copies the bitmap, and touch down, up and cancel flip
 * the pressed flag and redraw. The largest padding sets both the inset and the blur of the shadow.
 */
package com.android.taflib.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.taflib.Gtaf;
import com.android.taflib.R;
import com.android.taflib.helpers.GraphicsHelper;
import com.android.taflib.helpers.LangHelper;
import com.android.taflib.helpers.LogHelper;

public class ShadowWrapper extends FrameLayout {

    public static String TAG = "ShadowWrapper";
    public static int SHAPE_RECT=0;
    public static int SHAPE_OVAL=1;
    /**
     * The XML shape attribute is clamped into the range SHAPE_RECT to SHAPE_MAX.
     */
    public static int SHAPE_MAX = SHAPE_OVAL;
    public static int DEFAULT_SHAPE = SHAPE_RECT;
    public static int DEFAULT_SHADOW_COLOR = Color.parseColor("#99000000");
    private int mShadowColor = DEFAULT_SHADOW_COLOR;
    private int mShape;

    int mWidth = -1;
    int mHeight = -1;
    boolean mIsPressed = false;
    float mDropShadowSize;
    /**
     * A bitmap the size of the view holding the drawn shadow, with mBackgroundCanvas drawing into
     * it. Both exist only after a size change to a positive width and height.
     */
    Bitmap mBackground;
    Canvas mBackgroundCanvas;
    Paint mDropShadowPaint;
    private Paint backgroundPaint;

    public ShadowWrapper(Context context) {
        super(context, null);
        init();
    }

    public ShadowWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.ShadowWrapper
        );

        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ShadowWrapper_android_color){
                mShadowColor= a.getColor(attr, DEFAULT_SHADOW_COLOR);
            }
            else

            if (attr == R.styleable.ShadowWrapper_taf_shape){
                // Out-of-range values are clamped: 5 becomes SHAPE_OVAL and -2 becomes SHAPE_RECT.
                // Without this attribute, mShape stays 0, which is SHAPE_RECT.
                int shape = LangHelper.clamp(
                        a.getInt(attr, DEFAULT_SHAPE),
                        SHAPE_RECT,
                        SHAPE_MAX
                ).intValue();
                mShape = shape;
            }
        }
        a.recycle();
        init();
    }

    private void drawBackground(Canvas canvas) {
        if (mBackground==null){
            if (Gtaf.isDebug()) {
                LogHelper.logw(TAG, "Background not created");
            }
        }
        else {
            canvas.drawBitmap(mBackground, 0, 0, backgroundPaint);
        }
    }

    private void dropShadow(Canvas canvas) {
        int _internalPadding = LangHelper.max(new Integer[]{
                getPaddingLeft(),getPaddingTop(),getPaddingRight(),getPaddingBottom()});
        // A pressed view gets no shadow; the bitmap was already cleared, so it stays empty.
        if (!mIsPressed){
            RectF itemRect = new RectF();
            // Each edge is inset by twice the largest padding minus that side's own padding. With
            // all paddings 10 in a 200x100 view, the rect is (10,10,190,90). With left padding 4
            // and the others 10, the left edge moves to 16.
            itemRect.set(
                    _internalPadding*2-getPaddingLeft(),
                    _internalPadding*2-getPaddingTop(),
                    mWidth-(_internalPadding*2-getPaddingRight()),
                    mHeight-(_internalPadding*2-getPaddingBottom())
            );

            mDropShadowPaint.setColor(mShadowColor);

            mDropShadowPaint.setMaskFilter(
                    new BlurMaskFilter(
                            _internalPadding ,
                            BlurMaskFilter.Blur.NORMAL)
            );
            if (mShape==SHAPE_OVAL){
                canvas.drawOval(itemRect, mDropShadowPaint);
            }
            else {
                canvas.drawRect(itemRect, mDropShadowPaint);
            }

        }
    }

    private void initBackground() {
        // Before Honeycomb, bitmap pixels are released through recycle, so the old bitmap is
        // recycled before it is replaced.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            if (mBackground!=null){
                mBackground.recycle();
            }
        }
        mBackground = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mBackgroundCanvas = new Canvas(mBackground);
    }

    /**
     * initBackground must have run first, because drawing goes through mBackgroundCanvas. CLEAR
     * wipes the previous shadow before the new state is drawn.
     */
    private void regenerateBackground() {
        // Setting canvas background to transparent
        mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Draw drop shadow
        dropShadow( mBackgroundCanvas);

    }

    private void updateUI(){
        regenerateBackground();
        invalidate();
    }

    /**
     * Builds an oval radial gradient from opaque black at the centre to fully transparent grey at
     * the edge.
     */
    Drawable createShadow(){
        int[] colors = {
                Color.parseColor("#000000"),
                Color.parseColor("#00777777")};
        float[] positions = {0f, 1f};
        return GraphicsHelper.createRGradient(
                GraphicsHelper.SHAPE_OVAL,
                colors,
                positions
        );
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "Override");
        }
        // Press state follows the raw gesture before children see it, and the event is then
        // dispatched unchanged.
        if (ev.getAction()== MotionEvent.ACTION_DOWN){
            mIsPressed = true;
            updateUI();
        }
        else
        if (ev.getAction()==MotionEvent.ACTION_UP
                || ev.getAction()==MotionEvent.ACTION_CANCEL){
            mIsPressed = false;
            updateUI();;
        }
        return super.dispatchTouchEvent(ev);
    }

    void init() {
        // ViewGroups skip onDraw by default, so this lets the shadow bitmap be painted. Being
        // clickable makes the view keep the gesture, so up and cancel arrive after down.
        setWillNotDraw(false);
        setClickable(true);

        mDropShadowPaint = new Paint();
        mDropShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDropShadowPaint.setDither(true);
        mDropShadowPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setDither(true);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Gtaf.isDebug()) {
                    LogHelper.log(TAG, "onTouch");
                }
                if (event.getAction()== MotionEvent.ACTION_DOWN){
                    mIsPressed = true;
                    updateUI();
                }
                else
                if (event.getAction()==MotionEvent.ACTION_UP
                        || event.getAction()==MotionEvent.ACTION_CANCEL){
                    mIsPressed = false;
                    updateUI();;
                }
                // Returning false leaves the event unconsumed, so normal touch and click handling
                // still runs.
                return false;
            }
        });

    }

    protected void initSizes(){
        mWidth =  getMeasuredWidth();
        mHeight = getMeasuredHeight();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "onDraw");
        }
        drawBackground(canvas);

    }
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "onSizeChanged" + w+ ":" + h);
        }
        initSizes();
        // A bitmap cannot be created with zero width or height, so it is rebuilt only for a
        // positive measured size.
        if (mWidth>0 && mHeight>0){
            initBackground();
            regenerateBackground();
        }
    }

    /**
     * A new color or shape shows only once the shadow is regenerated, on the next size change or
     * touch.
     */
    public void setShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
    }

    public void setShape(int shape) {
        mShape = shape;
    }
}
