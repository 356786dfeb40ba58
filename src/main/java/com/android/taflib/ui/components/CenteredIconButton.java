/*
 * Inflates a layout holding an icon and a caption into this LinearLayout, then applies the XML
 * attributes drawable, text, textColor and textSize to those inner views. The context passed in
 * must be an AppCompatActivity, because its layout inflater is used; any other context fails the
 * cast.
 */
package com.android.taflib.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.taflib.R;
import com.android.taflib.helpers.ResHelper;

public class CenteredIconButton extends LinearLayout{

    private LinearLayout mContainerLayout;
    private ImageView mIconView;
    private TextView mCaptionView;
    public static String TAG="CenteredIconButton";

    public CenteredIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((AppCompatActivity)getContext()).getLayoutInflater().inflate(R.layout.taf_centered_icon_button, this, true);
        mIconView = (ImageView) findViewById(R.id.ivIcon);
        mCaptionView = (TextView) findViewById(R.id.tvCaption);
        mContainerLayout = (LinearLayout) findViewById(R.id.llContainer);
        // CENTER_INSIDE only shrinks an icon larger than its view, keeping its aspect ratio, and
        // never enlarges it.
        mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.CenteredIconButton
        );

        // getIndexCount covers only the attributes set in XML, so an icon or caption that is not
        // given keeps whatever the inflated layout defines.
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr==R.styleable.CenteredIconButton_android_background){}
            else
            if (attr==R.styleable.CenteredIconButton_android_drawable){
                mIconView.setImageDrawable(a.getDrawable(attr));
            }
            else
            if (attr==R.styleable.CenteredIconButton_android_textColor){
                mCaptionView.setTextColor( a.getColor(attr, Color.BLACK) );
            }
            else
            if (attr==R.styleable.CenteredIconButton_android_textSize){
                // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from
                // being scaled a second time.
                mCaptionView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        a.getDimension(attr, ResHelper.getResDimension(getContext(), R.dimen.taf_button_text_size) ) );
            }
            else
            if (attr==R.styleable.CenteredIconButton_android_text){
                mCaptionView.setText(a.getString(attr));
            }


        }
        a.recycle();

    }
}
