/*
 * A node in the tree shown by the list dialog: a titled row that is either a header or an item
 * with an id. It can also hold child entries, a Bundle of extra data and a selected flag. addEntry
 * links parent and child: the parent keeps the child in its list, and the child points back
 * through a weak reference.
 */
package com.android.cleaner.ui.listDialog;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Entry {

    private String mTitle;
    private String mId;
    /**
     * Null until setParent is called; getParent also returns null once the parent has been
     * collected.
     */
    private WeakReference<Entry> mParentPtr;
    private List<Entry> mEntries;
    private Bundle mData;
    private boolean mSelected;
    private boolean mIsHeader;

    /**
     * Builds a non-header item.
     */
    public Entry (String id, String title) {
        init();
        mId = id;
        mTitle = title;
    }

    /**
     * Builds a header; its id stays null.
     */
    public Entry (String title) {
        init();
        mIsHeader = true;
        mTitle = title;
    }

    private void init() {
        mEntries = new ArrayList<>();
        mData = new Bundle();
        mIsHeader = false;
    }

    /**
     * Sets the parent link before storing the child, so the child can climb back during
     * navigation.
     */
    public void addEntry(Entry entry) {
        entry.setParent(this);
        mEntries.add(entry);
    }

    public Bundle data() {
        return mData;
    }

    public String getId() {
        return mId;
    }

    public boolean getIsHeader() {
        return mIsHeader;
    }

    public Entry getParent() {
        if (mParentPtr == null) return null;
        return mParentPtr.get();
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The dialog uses this to choose between navigating into an entry and reporting it as picked.
     */
    public boolean hasEntries() {
        return mEntries.size() > 0;
    }

    public boolean hasParent() {
        return mParentPtr != null && mParentPtr.get() != null;
    }

    public void setIsHeader(boolean value) {
        mIsHeader = value;
    }

    public void setParent(Entry parent) {
        mParentPtr = new WeakReference<>(parent);
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

}
