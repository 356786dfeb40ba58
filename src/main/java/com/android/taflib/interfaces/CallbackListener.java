package com.android.taflib.interfaces;

/**
 * Callback for asynchronous calls
 */
public class CallbackListener {
    /**
     * Short form of the callback; it does not delegate to the four-argument overload, so a
     * subclass overrides whichever form its caller invokes.
     */
    public void onFinish(boolean taskSuccess) {}

    /**
     * This action is executed when the listened action is done
     *
     * @param taskSuccess , The return of the listened action can be true or false
     * @param taskDone defines if the listened action is done
     */
    public void onFinish(final boolean taskSuccess, final boolean taskDone, final int id, Object extras) { }
}
