/*
 * Shows this layout as a translucent, non-touchable overlay window pinned to the top-left corner,
 * and switches its fullscreen, orientation-lock and screen-on window flags. Each change edits the
 * shared mOverlayLayoutParams and applies it with updateViewLayout, and each such call is guarded
 * by mIsVisible because only an added view can be updated. The ...OnUI variants post the same
 * calls to the main thread (showOnUI through AppHelper), so callers on any thread reach the window
 * manager from the UI thread. start and stop wrap show and hide, and show rebuilds the params,
 * dropping window settings made while hidden.
 */
package com.android.taflib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.AppHelper;
import com.android.taflib.helpers.DisplayHelper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.ViewHelper;
import com.android.taflib.types.WeakArrayList;

/**
 * Overlay view added straight to the WindowManager as an overlay window (TYPE_PHONE before Android
 * 8, TYPE_APPLICATION_OVERLAY from it). mIsVisible tracks whether it is currently added, so every
 * addView is paired with one removeView.
 */
public class AnchorOverlay extends RelativeLayout {
	static public String TAG = "AnchorOverlay";
	
	public static class AnchorListener {

	}
	static public int MODE_EDIT = 1;
	/**
	 * Has no initializer, so its value is 0.
	 */
	static public int MODE_DISPLAY;
	
    protected Context mContext;
    protected WeakArrayList<AnchorListener> mListeners;
    /**
     * Replaced as a whole by initWinManager on every show.
     */
    private WindowManager.LayoutParams mOverlayLayoutParams;
	private WindowManager mWinManager;

    private Handler mUiHandler;

	private boolean mIsVisible = false;
    /**
     * Set at the start of show and cleared by hide; isStarted reads it under the same lock.
     */
    private boolean mIsStarted = false;
    
    @SuppressWarnings("deprecation")
	public AnchorOverlay(Context context) 
    {
        super(context);
        mContext = context;
        //create inner ui handler
        mUiHandler = new Handler( Looper.getMainLooper() );
        initWinManager();
        initView();
        mListeners = new WeakArrayList<AnchorListener>();
    }

    public void addListener(AnchorListener listener){
        mListeners.addUnique(listener);
    }

    public synchronized void hide(){
    	// The guard keeps removeView away from a view that is not added, which the window manager
    	// rejects with an exception; clearing mIsStarted makes isStarted false afterwards.
    	if (mIsVisible){
    		mWinManager.removeView(this);
    		mIsVisible = false;
    		mIsStarted = false;
    	}
    }
    
    @SuppressLint("InlinedApi") 
	public void hideSystemUI(){
    	if (Gtaf.isDebug()) {
			LogHelper.log("hideSystemUI");
    	}
    	// Before Jelly Bean only the navigation flag is set; from Jelly Bean the four layout and
    	// hide flags replace it, and from KitKat sticky immersive mode is added so the bars hide
    	// again after being swiped in.
    	int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
    		flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    				| View.SYSTEM_UI_FLAG_FULLSCREEN
    				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    	}
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
    		flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    	}
    	setSystemUiVisibility(flags);
    	// Assigning rather than OR-ing drops FLAG_NOT_FOCUSABLE and any screen-on flags from
    	// turnScreenOn; FLAG_FULLSCREEN is the bit isFullscreen reads back.
    	mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN 
        						 | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    	// Only a view that is added can be updated.
    	if (mIsVisible) mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }
    
    public void hideSystemUIOnUI() {
		mUiHandler.post( new Runnable() {
			public void run() {
				hideSystemUI();
			}
		});
    }

    void initView() {
        this.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ));
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
    }

    @SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi") 
    void initWinManager() 
    {
        mOverlayLayoutParams = new WindowManager.LayoutParams(); 
        mOverlayLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
       
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable: the overlay takes no key focus and touches pass to the
        // windows below it.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
	    							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, both 0 here.
        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;
        
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }
    
    public boolean isFullscreen() {
    	// Tests only the fullscreen bit: set after hideSystemUI, clear after showSystemUI,
    	// turnScreenOn or a fresh show.
    	return (mOverlayLayoutParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN
        		) == WindowManager.LayoutParams.FLAG_FULLSCREEN ;
    }
    
	public synchronized boolean isStarted(){
		return mIsStarted;
	}
    
    public void lockOrientation(){
    	if (!mIsVisible) {
    		return;
    	}
    	// Pins the window's requested orientation to the orientation the screen has right now.
    	int orientation = DisplayHelper.getScreenOrientation(mContext);
		mOverlayLayoutParams.screenOrientation =  orientation;
		mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }
    
    public void lockOrientationOnUI(){
        mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				lockOrientation();
			}
		});
    }
    
    protected void notifyHotspotClickedListeners(){
    	for (AnchorListener listener : mListeners){
    	}
    }

    protected void notifyHotspotTouchDownListeners(){
    	for (AnchorListener listener : mListeners){
    	}
    }
    
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Runs once the window manager has removed the view, as hide does.
		onViewUnloaded();
	}
    
    private void onViewLoaded() {
    	if (Gtaf.isDebug()) {
    		LogHelper.log(TAG, "onViewLoaded");
    	}
    }
    
    private void onViewUnloaded() {
    	if (Gtaf.isDebug()) {
    		LogHelper.log(TAG, "onViewUnloaded");
    	}
    }
    
    public void removeListener(AnchorListener listener){
    	mListeners.remove(listener);
    }
    
    public void setFullscreen(boolean fullscreen){
    	if (fullscreen) {
    		hideSystemUI();
    	}
    	else {
    		showSystemUI();
    	}
    }

    
    public synchronized void show() {
    	// A second show, such as two queued showOnUI posts, returns here and adds nothing.
    	if (mIsVisible) {
    		return;
    	}
    	mIsStarted = true;
    	final View view_ = this;
    	// One-shot listener: it removes itself on the first layout pass, so onViewLoaded runs once
    	// per show.
    	getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    	ViewHelper.removeOnGlobalLayoutListener(view_, this);
                        onViewLoaded();
                    }
                });
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;
    	//create in-place
    	initWinManager();
    	mWinManager.addView(this, mOverlayLayoutParams);
    	// Set only after addView returns, so if addView throws the overlay still counts as hidden.
    	mIsVisible = true;
    }
    
    public void showOnUI(){
		AppHelper.postOnUi(mContext, new Runnable() {

			@Override
			public void run() {
				show();				
			}
		});
    }

    public void showSystemUI(){
    	if (Gtaf.isDebug()) {
			LogHelper.log("showSystemUI");
    	}
    	// Clears every system UI flag set by hideSystemUI and restores the not-focusable,
    	// not-touchable window flags from initWinManager.
    	setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    	mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
    							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    	if (mIsVisible) mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }
    
    public void showSystemUIOnUI(){
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				showSystemUI();
			}
		});
    }
    
    public synchronized void start(){
    	// The add happens later on the UI thread, so mIsVisible may still be false just after
    	// start returns, and a stop in that gap finds nothing to hide.
    	if (!mIsVisible) {
    		showOnUI();
    	}
    }
    
    public synchronized void stop(){
    	if (mIsVisible) {
    		hide();
    	}
    }
    
    public void toggleFullscreen(){
    	// Example: after hideSystemUI the fullscreen bit is set, so this calls
    	// setFullscreen(false) and then showSystemUI.
    	setFullscreen( !isFullscreen());
    }
    
    public void toggleFullscreenOnUI(){
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				toggleFullscreen();
			}
		});
    }
    
    public void turnScreenOn(){
    	if (!mIsVisible) {
    		return;
    	}
    	// Replaces all flags, so fullscreen is cleared and isFullscreen reports false; while
    	// added, the window wakes the screen, shows over the lock screen and keeps the screen on.
    	mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
    								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
    								| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
    								| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
									| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
	    							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
									| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
									; 
		mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    public synchronized void unlockOrientation(){
    	if (!mIsVisible) {
    		return;
    	}
		// UNSPECIFIED hands orientation back to the system, undoing lockOrientation.
		mOverlayLayoutParams.screenOrientation =  ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }
    
    public void unlockOrientationOnUI(){
        mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				unlockOrientation();
			}
		});
    }

}
