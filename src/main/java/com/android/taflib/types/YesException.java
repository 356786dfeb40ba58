/*
 * StrException whose ret() is true, set by init during construction.
 */
package com.android.taflib.types;

public class YesException extends StrException {
    @Override
    protected void init() {
        setRet(true);
    }
}
