package com.android.taflib.ui.components.overlayor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.android.taflib.types.WeakArrayList;

import java.util.List;

/**
 * This class is a simple content view wrapper that is used to store
 * the content shown on screen by a widget overlay.
 */
public class WidgetViewBase {

    // DECLARATION ===========================================

    private static String TAG = "WidgetViewBase";
    protected float mAlpha;
    protected int mBackgroundColor;
    protected Context mContext;
    protected Handler mUiHandler;
    protected WeakArrayList<Listener> mListeners;
    WidgetOverlayBase mWidgetOverlay;
    // OVERRIDES ===============================================================

    public WidgetViewBase(Context ctx, WidgetOverlayBase widgetOverlay){
        mContext = ctx;
        mWidgetOverlay = widgetOverlay;
        // new Handler() binds to the looper of the constructing thread, so construct this on a
        // thread with a looper, normally the UI thread.
        mUiHandler = new Handler();
        // The listener list holds weak references, so listeners must be kept alive elsewhere or
        // they are dropped silently.
        mListeners = new WeakArrayList<>();
    }

    /**
     * Nothing in this class calls init, so mAlpha and mBackgroundColor stay at 0 unless a subclass
     * sets them.
     */
    private void init(){
        mAlpha = 1f;
        mBackgroundColor = Color.BLACK;
    }

    // METHODS ===========================================

    /**
     * All window widget view notify listeners any changes once they're update
     * such as when there's no content or a new content view was set
     * @param listener
     */
    public void addListener(Listener listener){
        // addUnique prevents the same listener from being registered twice, so it is notified once
        // per update.
        mListeners.addUnique(listener);
    }

    public Context getContext(){
        return mContext;
    }

    /**
     * Returns a list of views that can be used to move the WidgetView on the screen.
     * @return A list of Views
     */
    public List<View> getDragHandles(){
        // Subclasses override these; the base returns null handles and no view.
        return null;
    }

    public int getHeight(){
        return 0;
    }

    /**
     * View actually displayed by the widget
     */
    public ViewGroup getView(){
        return null;
    }

    public WidgetOverlayBase getWidgetOverlay(){
        return mWidgetOverlay;
    }

    /**
     * Notifies all listeners on the UI thread that the WidgetView has been updated
     */
    protected void notifyViewUpdatedListeners() {
        // Listeners are always called on the handler's thread, after the current message, and
        // never inside this call.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onWidgetViewUpdated();
                }
            }
        });
    }

    /**
     * Releases the widget view once it's no longer in use.
     */
    public void release(){
    }

    /**
     * Stops notifying the given listener
     * @param listener
     */
    public void removeListener(Listener listener){
        mListeners.remove(listener);
    }

    public void setBackgroundColor(int color){
        mBackgroundColor = color;
    }

    /**
     * Sets the menu color of the widget view
     */
    public void setMenuColor(int menuColor) {
    }

    /**
     * Load views and show the content on the screen.
     * This prevents unnecessary loads when WidgetViewBase is not in use.
     */
    public void setup(){
    }

    public void updateAlpha(float alpha){
    }

    // INNER CLASSES ===================================================

    /**
     * This listener will notify any observers about updates of the widget view
     */
    interface Listener {
        void onWidgetViewUpdated();
    }

}
