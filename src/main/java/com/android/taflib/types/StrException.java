/*
 * Checked exception that carries an optional message meant for the user and a boolean result.
 * Every constructor calls init as its last step, so a subclass can override init to set the
 * result.
 */
package com.android.taflib.types;

public class StrException extends Exception {
    protected boolean mRet = false;
    protected String mUserMsg = null;

    public StrException() {
        init();
    }

    public StrException(String str) {
        super(str);
        init();
    }

    public StrException(String str, String userMsg) {
        super(str);
        mUserMsg = userMsg;

        init();
    }

    /**
     * Because init runs after mRet is assigned, a subclass whose init calls setRet replaces the
     * ret passed here.
     */
    public StrException(String str, boolean ret) {
        super(str);
        mRet = ret;

        init();
    }

    protected void init() {

    }

    /**
     * Set only by the constructor that takes userMsg; every other constructor leaves it null.
     */
    public boolean isUserMsg() {
        return (mUserMsg != null);
    }

    public boolean ret() {
        return mRet;
    }

    protected void setRet(boolean ret) {
        mRet = ret;
    }

    public String userMsg() {
        return mUserMsg;
    }
}
