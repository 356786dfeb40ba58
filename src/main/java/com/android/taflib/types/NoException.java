/*
 * StrException whose ret() is false, set by init during construction.
 */
package com.android.taflib.types;

public class NoException extends StrException {
    @Override
    protected void init() {
        setRet(false);
    }
}
