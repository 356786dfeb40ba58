package com.android.taflib.ui.components.overlayor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base class that shows and hides a widget view on the screen
 * through its overlayor.
 */
public class WidgetOverlayBase implements WidgetViewBase.Listener {

    // DECLARATION ===========================================

    private static String TAG = "WidgetOverlayBase";
    protected Overlayor mOverlayor;
    private Context mContext;
    private WidgetViewBase mWidgetView;
    private Handler mUiHandler;
    private Object mShowMutex;

    // OVERRIDES ===============================================================

    public WidgetOverlayBase(Context ctx){
        mContext = ctx;
        init();
    }

    private void init(){
        // Create the overlayor
        mOverlayor = new Overlayor(mContext);
        // The handler is bound to the main looper, whatever thread built the object.
        mUiHandler = new Handler(Looper.getMainLooper());
        mShowMutex = new Object();
    }

    // GETTERS/SETTERS ===========================================

    protected Context getContext() {
        return mContext;
    }

    /**
     * Use this method to access the overlayor.
     * @return The Overlayor instance
     */
    public Overlayor getOverlayor(){
            return mOverlayor;
    }

    // METHODS ===========================================

    /**
     * Hides the overlay from the screen
     */
    public void hide(){
    }


    /**
     * Runs hide on the UI thread
     */
    public void hideOnUi(){
        // show and hide touch views and the window manager, so these wrappers post to the main
        // looper for callers on other threads.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    /**
     * When notified that the widget view has been updated, the overlayor is updated
     * with the drag handles to move the widget and also reset the touch position
     */
    @Override
    public void onWidgetViewUpdated() {
        // Only show the movement handles over the drag handle
        if(mWidgetView != null){
            // The overlayor accepts drags only on the views the widget view reports as handles;
            // the base class returns null.
            mOverlayor.setDragHandles(mWidgetView.getDragHandles());
        }

        // The touch drag is reset on every update, even when no widget view is set.
        mOverlayor.resetTouchDrag();
    }

    /**
     * Pins the overlayor on the UI thread
     */
    public void pinOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mOverlayor.pin();
            }
        });
    }

    /**
     * Stops listening to the widget view and releases it.
     */
    protected void release(){
        // Clean the widget view if needed
        if(mWidgetView != null){
            // The listener is removed before the view is released, so no updates arrive for a
            // released view.
            mWidgetView.removeListener(this);
            mWidgetView.release();
            mWidgetView = null;
        }
    }

    /**
     * Sets the widget view shown by this overlay and listens to its updates.
     */
    protected void setupWidgetView(WidgetViewBase widgetView){
        // Add listener for widget view changes
        mWidgetView = widgetView;
        // Calling this twice without release() leaves the first view still registered with this
        // overlay.
        mWidgetView.addListener(this);
    }

    /**
     * Shows the overlay on the screen. Meant to be overridden.
     */
    public void show(){
    }

    /**
     * Runs show on the UI thread
     */
    public void showOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }
}
