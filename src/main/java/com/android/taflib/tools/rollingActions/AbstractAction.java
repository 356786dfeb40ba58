/*
 * Base for one step in a sequence. callRun marks the action enabled, running and alive, then calls
 * run(), which a subclass overrides. The action ends through sendResult, which records success or
 * failure and notifies the listener held by weak reference. Because mIsRunning is cleared after
 * the first notice, the listener hears once per run. stop() clears the flag, so a later sendResult
 * stays silent.
 */
package com.android.taflib.tools.rollingActions;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;

/**
 * Base class for actions that are run one after another by
 * {@link ActionsRoller}.
 */
public class AbstractAction {

    protected String mTag;
    /**
     * Defaults to false, so an action that ends with plain sendResult() and never called setResult
     * reports failure.
     */
    protected boolean mResultState = false;
    protected String mPositiveMessage;
    protected String mNegativeMessage;
    protected String mMoreInfo;
    private boolean mEnabled = true;
    /**
     * A weak reference, so if the listener has been collected, sendResult skips notifying it.
     */
    protected WeakReference<ActionListener> mListenerPtr;
    protected volatile boolean mIsRunning = false;
    protected volatile boolean mIsAlive = false;

    public static String TAG="AbstractAction";

    /**
     * Default constructor
     */
    public AbstractAction() {
        this("", null);
    }

    public AbstractAction(String tag) {
        this(tag, null);

    }

    public AbstractAction(String tag, ActionListener listener) {
        mTag = tag;
        mListenerPtr = new WeakReference<ActionListener>(listener);
    }

    public void callRun() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG,"callRun",getTag());
        setEnabled(true);
        mIsRunning = true;
        mIsAlive=true;
        try {
            run();
        } catch (Exception e) {
            LogHelper.logx(TAG, "callRun", e);
            sendResult(false);
        }
    }

    public boolean checkRunning() {
        // Subclass hook that isRunning combines with the flag. Returning false ends the running
        // state for good.
        return true;
    }

    public String getMoreInfo() {
        return mMoreInfo;
    }

    public String getNegativeMessage() {
        return mNegativeMessage;
    }

    public String getPositiveMessage() {
        return mPositiveMessage;
    }

    public boolean getState() {
        return mResultState;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isRunning() {
        // Once this becomes false it stays false until the next callRun, even if checkRunning
        // later returns true.
        mIsRunning = mIsRunning && checkRunning();
        return mIsRunning;
    }

    /**
     * If extended class use this method for run action - used {@link #sendResult} to finish action 
     * from outside. Or use another way and call {@link #sendResult} by self.
     * 
     */
    public void run() {

    }

    protected void sendResult() {
        // The guard prevents a second notification when sendResult is called again, or after
        // stop().
        if (mIsRunning) {
            ActionListener l = mListenerPtr.get();
            if (l != null) {
                l.actionDone(this);
            }
            mIsRunning = false;
        }
    }
    
    /**
     * Sets the result before notifying, so the listener reads the new value through getState.
     */
    protected void sendResult(boolean result) {
        setResult(result);
        sendResult();
    }

    public void setActionListener(ActionListener listener) {
        mListenerPtr = new WeakReference<ActionListener>(listener);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setMoreInfo(String moreInfo) {
        mMoreInfo = moreInfo;
    }

    public void setNegativeMessage(String message) {
        mNegativeMessage = message;
    }

    public void setPositiveMessage(String message) {
        mPositiveMessage = message;
    }

    protected void setResult(boolean result) {
        mResultState = result;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    /**
     * Only clears the flag. run() is not interrupted, but its eventual sendResult will no longer
     * reach the listener.
     */
    public void stop() {
        mIsRunning = false;
    }
}
