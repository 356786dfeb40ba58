package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the circleprogress library's ArcProgress, which no registry serves: a view that
 * draws a 270-degree arc filled for progress/max, with the progress and a suffix text in the middle.
 */
public class ArcProgress extends View {
   private static final float SWEEP = 270f;
   private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private final RectF mBounds = new RectF();
   private int mProgress = 0;
   private int mMax = 100;
   private String mSuffixText = "%";

   public ArcProgress(Context context) {
      this(context, null);
   }

   public ArcProgress(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
      // The styled XML attributes reach only View here. Unlike the library, this stub never reads
      // its own arc settings from them, so layouts keep the defaults.
      super(context, attrs, defStyleAttr);
      mArcPaint.setStyle(Paint.Style.STROKE);
      mArcPaint.setStrokeCap(Paint.Cap.ROUND);
      mTextPaint.setTextAlign(Paint.Align.CENTER);
      mTextPaint.setColor(Color.WHITE);
   }

   /** Values above max wrap around, as the library does. */
   public void setProgress(int progress) {
      mProgress = progress > mMax ? progress % mMax : progress;
      invalidate();
   }

   /** Values of 0 or less are ignored, as the library does. */
   public void setMax(int max) {
      if (max > 0) {
         mMax = max;
         invalidate();
      }
   }

   public void setSuffixText(String suffixText) {
      mSuffixText = suffixText;
      invalidate();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      float stroke = Math.min(getWidth(), getHeight()) / 12f;
      mArcPaint.setStrokeWidth(stroke);
      mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
      float start = 270f - SWEEP / 2;
      mArcPaint.setColor(0x44FFFFFF);
      canvas.drawArc(mBounds, start, SWEEP, false, mArcPaint);
      mArcPaint.setColor(Color.WHITE);
      canvas.drawArc(mBounds, start, SWEEP * mProgress / mMax, false, mArcPaint);
      mTextPaint.setTextSize(getHeight() / 4f);
      canvas.drawText(mProgress + (mSuffixText == null ? "" : mSuffixText),
            getWidth() / 2f, getHeight() / 2f + mTextPaint.getTextSize() / 3, mTextPaint);
   }
}
