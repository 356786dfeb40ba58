/*
 * A mutable record pairing an integer id with a package string; the package starts as the empty
 * string rather than null unless a constructor argument replaces it.
 */
package com.android.cleaner.db;

import com.android.taflib.helpers.LogHelper;

public class AppEntity implements Cloneable {
    public static String TAG = AppEntity.class.getSimpleName();

    private int mId;
    private String mPackage;

    public AppEntity() {
        init();
    }

    public AppEntity(String pkg) {
        init();
        mPackage = pkg;
    }

    private void init() {
        mPackage = "";
    }

    @Override
    public AppEntity clone() {
        try {
            return (AppEntity) super.clone();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return this;
    }

    public int getId() {
        return mId;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setPackage(String pkg) {
        mPackage = pkg;
    }
}
