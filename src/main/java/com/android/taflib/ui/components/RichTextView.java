/*
 * TextView that renders its text as HTML with inline images. setRichText stores the raw text and
 * delays parsing until the first pre-draw pass. parseContent then turns newlines into line breaks,
 * renders the HTML and replaces each {{name}} marker with the drawable of that name, scaled to
 * fit. Registered callbacks run after each parse.
 */
package com.android.taflib.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.ResHelper;
import com.android.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextView extends TextView {

    private static String TAG = "RichTextView";
    private Context mContext;
    private WeakArrayList<Runnable> mOnParseFinishedCallbacks;

    public RichTextView(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        init();
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        init();
    }

    /**
     *
     * @return 0 if resource not found
     */
    private int getImgResIdFromName(String name){
        int res = 0;
        Resources resources = mContext.getResources();
        if (resources!=null){
            res = resources.getIdentifier(name, "drawable", mContext.getPackageName());
        }
        return res;
    }

    private void init(){
        mOnParseFinishedCallbacks = new WeakArrayList<Runnable>();
    }

    public void addOnParseFinishedCallback(Runnable callback){
        mOnParseFinishedCallbacks.addUnique(callback);
    }

    public void callOnParseFinishedCallbacks(){
        for (Runnable cb : mOnParseFinishedCallbacks) {
            cb.run();
        }
    }

    public void parseContent(){
        // Html.fromHtml treats raw newlines as whitespace, so they become <br> first to keep the
        // line breaks.
        setText(getText().toString().replaceAll("(\\n)","<br>"));
        setText(Html.fromHtml(getText().toString()));

        Spannable content = new SpannableStringBuilder(getText());
        // Matches {{name}} and captures name, which may not contain '{'. Offsets come from the
        // rendered text, the same text content was built from, so they line up.
        Pattern pat = Pattern.compile("\\{\\{([^{]+)\\}\\}");
        Matcher mt = pat.matcher(getText().toString());
        while (mt.find()){
            int start=mt.start();
            int end=mt.end();
            String which = mt.group(1);
            int imgId = getImgResIdFromName(which);
            // A marker with no drawable of that name is left as plain text.
            if (imgId == 0) continue;
            Drawable d = ResHelper.getResDrawable(getContext(), imgId);
            float aspectRatio = d.getIntrinsicHeight() / (float) d.getIntrinsicWidth();
            // Width is the smaller of the intrinsic width and six sevenths of the view width, and
            // height keeps the proportion. In a view 700 wide, an 800x400 drawable gets 600x300,
            // while a 300x150 one stays 300x150.
            int scaledWidth = (int) (getMeasuredWidth()*6.0f / 7);
            if ( d.getIntrinsicWidth() < scaledWidth ){
                scaledWidth = d.getIntrinsicWidth();
            }
            d.setBounds(0, 0, scaledWidth, (int) (scaledWidth * aspectRatio));
            ImageSpan  span = new ImageSpan(
                    d, ImageSpan.ALIGN_BASELINE);
            // The span covers the whole marker, braces included, so the image is drawn in its
            // place.
            content.setSpan(span, start, end, 0);
        }
        setText(content, TextView.BufferType.SPANNABLE);
        callOnParseFinishedCallbacks();
    }


    public void removeOnParseFinishedCallback(Runnable callback){
        mOnParseFinishedCallbacks.remove(callback);
    }

    public void setRichText(String content){
        setText(content);
        // Parsing waits for pre-draw because image sizing needs getMeasuredWidth, which is 0
        // before layout.
        getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListenerImpl(this));
    }

    private static class OnPreDrawListenerImpl
            implements ViewTreeObserver.OnPreDrawListener{

        /**
         * Held weakly so that a pending listener does not keep a discarded view alive.
         */
        WeakReference<RichTextView> outerPtr;

        public OnPreDrawListenerImpl(RichTextView outer) {
            this.outerPtr = new WeakReference<RichTextView>(outer);
        }

        @Override
        public boolean onPreDraw() {
            RichTextView outer = outerPtr.get();
            if (outer==null){
                return true;
            }
            try {
                outer.parseContent();
            }
            catch (Exception e){
                LogHelper.logx(e);
            }
            // The listener removes itself so that parsing runs once per setRichText. A failed
            // parse is logged rather than thrown, so removal still happens, and returning true
            // lets the frame draw.
            outer.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    }

}
