/*
 * Shows a tree of Entry objects built by an EntryFactory, in one of two selection modes. In simple
 * mode, tapping an entry with children replaces the list with those children, shows the back
 * button and records that entry as the current parent; tapping a leaf notifies the listeners and
 * dismisses. Back, from the title button or the back key, climbs one level and restores the root
 * entries kept by loadItems when the parent is null. In multiple mode, rows toggle their entries'
 * selection, and OK sends all selected entries to the listeners. buildAdapter and onCreateDialog
 * read the selection mode, so it must be set before the dialog is shown.
 */
package com.android.cleaner.ui.listDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.cleaner.R;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that displays list of items.
 */
@SuppressLint("ValidFragment")
public class DefaultListDialog extends ListDialog<Entry> {

    /**
     * buildEntries is called on a background thread through loadItems. The two icon methods are
     * called on the background thread of the adapter's LoadIconTask.
     */
    public interface EntryFactory {
        List<Entry> buildEntries();
        Drawable buildIcon(Entry item);
        Drawable buildEndIcon(Entry item);
    }

    /**
     * onItemSelected fires for a tapped leaf in simple mode. onItemsSelected fires when OK is
     * pressed in multiple mode with at least one entry selected.
     */
    public interface ItemSelectionListener {
        void onItemSelected(Entry selectedItem);
        void onItemsSelected(List<Entry> selectedItems);
    }

    /**
     * Receives every onActivityResult that reaches this fragment.
     */
    public interface ActivityListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * An unset mSelectionMode is 0, so simple mode is the default.
     */
    public static int SELECTION_MODE_SIMPLE = 0;
    public static int SELECTION_MODE_MULTIPLE = 1;

    static String KEY_ARG_FACTORY = "factory";

    private DefaultListAdapter mAdapter = null;
    /**
     * -1 makes the adapter use its default row layout.
     */
    private int mCustomLayoutId = -1;

    /**
     * Held weakly, so the caller must keep the factory alive. If it has been collected, loadItems
     * yields an empty list and no icons load.
     */
    private WeakReference<EntryFactory> mEntryFactoryPtr;
    private WeakArrayList<ItemSelectionListener> mItemSelectionListeners;
    private WeakArrayList<ActivityListener> mActivityListeners;
    /**
     * Null at the top level; otherwise the entry whose children are currently listed.
     */
    private Entry mCurrentParentEntry;
    public static String TAG = "DefaultListDialog";
    /**
     * Kept so back navigation can restore the top level. It is cleared on dismiss.
     */
    private List<Entry> mRootEntries;
    private int mSelectionMode;


    public DefaultListDialog(String title, EntryFactory factory) {
        this(title, factory, -1);
    }

    public DefaultListDialog(String title, EntryFactory factory, int customLayoutId) {
        super(title);
        mCustomLayoutId = customLayoutId;
        mEntryFactoryPtr = new WeakReference<>(factory);
        mItemSelectionListeners = new WeakArrayList<>();
        mActivityListeners = new WeakArrayList<>();
        // Clicks must not close the dialog by themselves, because a parent entry navigates
        // instead. dismiss is called explicitly for a leaf or on OK.
        setDismissOnSelection(false);
        setShowBackButton(false);

    }

    public void addActivityListener(ActivityListener listener) {
        mActivityListeners.addUnique(listener);
    }

    public void addItemSelectionListener(ItemSelectionListener listener) {
        mItemSelectionListeners.addUnique(listener);
    }


    @Override
    protected ArrayAdapter<Entry> buildAdapter() {
        // Called from onActivityCreated, when getActivity is available.
        mAdapter = new DefaultListAdapter(getActivity(),mCustomLayoutId);
        mAdapter.setEntryFactory(mEntryFactoryPtr);
        // Any other mode value leaves the adapter in its default display mode.
        if (getSelectionMode() == SELECTION_MODE_MULTIPLE) {
            mAdapter.setMode(DefaultListAdapter.MODE_SELECTION);
        } else if (getSelectionMode() == SELECTION_MODE_SIMPLE) {
            mAdapter.setMode(DefaultListAdapter.MODE_DISPLAY);
        }
        return mAdapter;
    }

    public int getSelectionMode() {
        return mSelectionMode;
    }

    @Override
    protected List<Entry> loadItems() {
        LogHelper.log(TAG,"loadItems");
        List<Entry> result = new ArrayList<>();
        if (mEntryFactoryPtr != null) {
            EntryFactory factory = mEntryFactoryPtr.get();
            if (factory != null) {
                result = factory.buildEntries();
            }
        }
        mRootEntries = result;
        return result;
    }

    public void notifyItemSelectionListeners(Entry entry) {
        for (ItemSelectionListener listener : mItemSelectionListeners) {
            listener.onItemSelected(entry);
        }
    }

    public void notifyItemSelectionListeners(List<Entry> entries) {
        for (ItemSelectionListener listener : mItemSelectionListeners) {
            listener.onItemsSelected(entries);
        }
    }

    public void notifyOnActivityResultListeners(int requestCode, int resultCode, Intent data) {
        for (ActivityListener listener : mActivityListeners) {
            listener.onActivityResult(requestCode,resultCode,data);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Listeners are told after the base class has handled the result.
        notifyOnActivityResultListeners(requestCode,resultCode,data);
    }
    @Override
    protected boolean onBackButtonClicked() {
        // At the top level this returns false, so the back key is not consumed and the dialog
        // closes.
        if (mCurrentParentEntry != null) {
            Entry parent = mCurrentParentEntry.getParent();

                mAdapter.clear();

            if (parent != null ) {

                // Example: open A, then its child B; back shows A's children under A's title. A
                // second back finds A with no parent and takes the else branch to the root list.
                setDisplayedTitle(parent.getTitle());
                mAdapter.setData(parent.getEntries());

            } else {

                // At the top again: restores the dialog's own title and hides the back button.
                setDisplayedTitle(getTitle());
                setShowBackButton(false);
                mAdapter.setData(mRootEntries);
            }
            // Must be updated before the next back press, which climbs from this entry.
            mCurrentParentEntry = parent;
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    protected boolean onBackPressed() {
        // Called from the dialog's key listener on back key-up. The result decides whether the key
        // is consumed.
        boolean result = onBackButtonClicked();
        LogHelper.log("onBackPressed : " +  result);
        return result;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme returns ListDialog's theme field, which is 0 unless setTheme was called.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), getTheme());
        dialogBuilder.setCustomTitle(createTitleView());
        dialogBuilder.setView(createView());
        if (mSelectionMode == SELECTION_MODE_SIMPLE) {
            // Simple mode has only a close button with no listener, which just dismisses.
            dialogBuilder.setNegativeButton(R.string.tafDialog_close, null);
        } else if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            dialogBuilder
                    .setNegativeButton(R.string.tafDialog_cancel, null)
                    .setPositiveButton(
                            R.string.tafDialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    List<Entry> selections = mAdapter.getSelectedEntries();
                                    // Pressing OK with nothing selected closes the dialog without
                                    // notifying anyone.
                                    if (selections.size() > 0) {
                                        onItemsSelected(selections);
                                    }
                                }
                            });
        }
        // Stored in ListDialog's field.
        mDialog = dialogBuilder.create();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming back while inside a sub-level stops the dialog from closing; the key
                // event is delivered to the listener, so the navigation logic runs there, once per
                // press, on the key-up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return onBackPressed();
                }
                return false; //keycode not handled return false
            }
        });
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        LogHelper.log(TAG,"onDismiss");
        // Drops the root level so the entry tree is not held after the dialog closes.
        mRootEntries = null;
        super.onDismiss(dialogInterface);
        mDialog = null;
    }

    @Override
    protected void onItemSelected(Entry item) {
        // In multiple mode a tap does nothing here; onRowClicked toggles the selection instead.
        if (mSelectionMode == SELECTION_MODE_SIMPLE) {
            // An entry with children is navigated into rather than reported.
            if (item.hasEntries()) {
                setShowBackButton(true);
                mAdapter.clear();
                mAdapter.setData(item.getEntries());
                mAdapter.notifyDataSetChanged();
                mCurrentParentEntry = item;
                setDisplayedTitle(item.getTitle());


            } else {
                // A leaf is reported first; dismissal follows.
                notifyItemSelectionListeners(item);
                dismiss();
            }
        }
    }

    @Override
    protected void onItemsSelected(List<Entry> entries) {
        // Reached from the OK button only when at least one entry is selected.
        notifyItemSelectionListeners(entries);
        dismiss();
    }

    @Override
    protected void onRowClicked(int position,View row, Entry entry) {
        if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            // Updates the tapped row's checkbox directly instead of redrawing the whole list.
            entry.setSelected(!entry.getSelected());
            CheckBox selectedCB = row.findViewById(R.id.cb_selected);
            selectedCB.setChecked(entry.getSelected());

        }
    }

    public void removeActivityListener(ActivityListener listener) {
        mActivityListeners.remove(listener);
    }

    public void removeItemSelectionListener(ItemSelectionListener listener) {
        mItemSelectionListeners.remove(listener);
    }

    /**
     * Rebuilds the weak reference and hands it to an existing adapter, so later icon loads use the
     * new factory. Entries already loaded are not rebuilt.
     */
    public void setEntryFactory(EntryFactory factory) {
        mEntryFactoryPtr = new WeakReference<>(factory);
        if (mAdapter != null) {
            mAdapter.setEntryFactory(mEntryFactoryPtr);
        }
    }

    /**
     * Read by buildAdapter and onCreateDialog, so it must be set before the dialog is shown.
     */
    public void setSelectionMode(int mode) {
        mSelectionMode = mode;
    }
}
