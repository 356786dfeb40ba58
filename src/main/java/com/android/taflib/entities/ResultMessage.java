/*
 * Holds one entry of a result list in one of three shapes, chosen by the constructor: a separator
 * with no text, a raw message string, or a state with a message and extra info. Only the state,
 * message and extra info can change after construction.
 */
package com.android.taflib.entities;

public class ResultMessage {
    private boolean mIsRaw;
    private boolean mIsSeparator;
    private String mMessage;
    private String mMoreInfo;
    private boolean mState;

    /**
     * Message and more-info stay null for a separator.
     */
    public ResultMessage() {
        mIsRaw = false;
        mIsSeparator = true;
    }

    /**
     * mIsSeparator and mState keep their default false, so a raw message is never treated as a
     * separator.
     */
    public ResultMessage(String rawMessage) {
        mMessage = rawMessage;
        mIsRaw = true;
    }

    public ResultMessage(boolean state, String message, String moreInfo) {
        mIsRaw = false;
        mIsSeparator = false;

        mState = state;
        mMessage = message;
        mMoreInfo = moreInfo;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMoreInfo() {
        return mMoreInfo;
    }

    public boolean getState() {
        return mState;
    }

    public boolean isRaw() {
        return mIsRaw;
    }

    public boolean isSeparator() {
        return mIsSeparator;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setMoreInfo(String moreInfo) {
        mMoreInfo = moreInfo;
    }

    public void setState(boolean state) {
        mState = state;
    }
}
