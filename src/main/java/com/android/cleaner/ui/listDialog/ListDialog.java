/*
 * Base dialog fragment that fills a list with items loaded on a background thread; subclasses
 * build the adapter, load the items and handle clicks. onActivityCreated builds the adapter once.
 * onStart either starts a LoadListTask, which calls loadItems off the UI thread and fills the
 * adapter on it, or reattaches the adapter if the list is already loaded. onStop cancels a running
 * load and marks the list as unloaded, so the next onStart loads again. createTitleView and
 * createView must run first, as the subclass's onCreateDialog does, because onStart and
 * setDisplayedTitle use the views they create.
 */
package com.android.cleaner.ui.listDialog;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.cleaner.R;
import com.android.taflib.ui.PersistingDialogFragment;
import com.android.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ListDialog<T> extends PersistingDialogFragment {

    /**
     * Static, and holds the fragment only weakly, so a running load does not keep the fragment
     * alive.
     */
    private static class LoadListTask<T> extends AsyncTask<Void, Void, List<T>> {




        WeakReference<ListDialog<T>> mOuterPtr;


        public LoadListTask(ListDialog<T> outer) {
            mOuterPtr = new WeakReference<>(outer);
        }

        @Override
        protected List<T> doInBackground(Void... params) {
            ListDialog<T> outer = mOuterPtr.get();
            LogHelper.log("LoadListTask doInBackground outer : " + outer);
            if (outer != null) {
                // loadItems runs here, on the background thread.
                return outer.loadItems();
            }
            return null;
        }

        @Override
        protected void onCancelled(List<T> result) {
            ListDialog<T> outer = mOuterPtr.get();
            // onStop already dropped this task; a newer one started since then is left alone.
            if (outer == null || outer.mLoadListTask != null) return;
            outer.mProgressBar.setVisibility(View.GONE);
            outer.mLoadListTask = null;
        }

        @Override
        protected void onPostExecute(List<T> result) {
            ListDialog<T> outer = mOuterPtr.get();
            if (outer == null) return;
            LogHelper.log("LoadListTask onPostExecute result : " + (result == null ? 0 : result.size()));
            // Set even when the result is null, so the next onStart does not load again.
            outer.mListLoaded = true;
            if (result != null) {
                for (T entry : result) {
                    // Items are appended to whatever the adapter already holds.
                    outer.mListAdapter.add(entry);
                }
            }
            outer.mProgressBar.setVisibility(View.GONE);
            outer.mListView.setEmptyView(outer.mEmptyView);
            // The adapter is attached only after it has been filled.
            outer.mListView.setAdapter(outer.mListAdapter);
            // Clearing the task marks that no load is running, so onStop has nothing to cancel.
            outer.mLoadListTask = null;
        }

        @Override
        protected void onPreExecute() {
            ListDialog<T> outer = mOuterPtr.get();
            outer.mProgressBar.setVisibility(View.VISIBLE);
        }
    }
    ;

    private View mEmptyView;
    /**
     * True once a load has finished. onStop clears it during a running load, and invalidateData
     * clears it too.
     */
    private boolean mListLoaded;
    private ArrayAdapter<T> mListAdapter;

    private ProgressBar mProgressBar;
    private ListView mListView;
    private LoadListTask<T> mLoadListTask;
    TextView mTitleView;
    private boolean mShowBackButton;
    private ImageButton mBackButton;
    private final String mTitle;

    /**
     * True by default through init.
     */
    private boolean mDismissOnSelection;
    private int mTheme;
    /**
     * Assigned by the subclass's onCreateDialog.
     */
    AppCompatDialog mDialog;

    public ListDialog(String title){
        mTitle = title;
        init();
    }

    protected abstract ArrayAdapter<T> buildAdapter();


    public View createTitleView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bean_list_dialog_custom_title, null);
        mBackButton = view.findViewById(R.id.ib_backButton);
        mTitleView = view.findViewById(R.id.tv_title);

        mTitleView.setText(mTitle);
        if (mShowBackButton) {
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBackButton.setVisibility(View.GONE);
        }
        // The back button calls the overridable hook; the base version does nothing and returns
        // false.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonClicked();
            }

        });
        return view;
    }

    public View createView() {
        View vista = getActivity().getLayoutInflater().inflate(R.layout.bean_list_dialog, null);
        mListView = (ListView) vista.findViewById(R.id.lv_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onItemSelected runs before onRowClicked, and dismissal, if enabled, comes last.
                T item = mListAdapter.getItem(position);
                if (item != null) {
                    onItemSelected(item);
                    // getChildAt counts only visible rows. Example: position 12 with first visible
                    // position 10 gives child 2.
                    View row = mListView.getChildAt(
                            position - mListView.getFirstVisiblePosition());
                    onRowClicked(position,row,item);
                }
                if (mDismissOnSelection) {
                    dismiss();
                }
            }
        });
        mProgressBar = vista.findViewById(R.id.pb_spinner);
        return vista;
    }


    ArrayAdapter<T> getAdapter() {
        return mListAdapter;
    }

    @Override
    public int getTheme() {
        return mTheme;
    }

    public String getTitle() {
        return  mTitle;
    }

    void init() {
        mDismissOnSelection = true;
        mShowBackButton = false;
        mTheme = 0;
    }
    /**
     * The next onStart will load again, but this method does not start a load itself. The adapter
     * must already exist.
     */
    public void invalidateData() {
        mListLoaded = false;
        mListAdapter.clear();
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    protected abstract List<T> loadItems();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle(mTitle);
        // Built only once per fragment instance, so the same adapter is reused across onStart
        // calls.
        if (mListAdapter == null) {
            mListAdapter = buildAdapter();
        }
    }

    protected boolean onBackButtonClicked() {
        return false;
    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        onCanceled();
        super.onCancel(dialogInterface);
    }

    protected void onCanceled() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void onItemSelected(T item);

    protected abstract void onItemsSelected(List<T> items);

    protected abstract void onRowClicked(int position,View row, T entry);

    @Override
    public void onStart() {
        super.onStart();
        if (!mListLoaded) {
            // The progress bar serves as the list's empty view while loading.
            mListView.setEmptyView(mProgressBar);
            mLoadListTask = new LoadListTask<T>(this);
            mLoadListTask.execute();
        } else {
            // Already loaded, so the adapter is just reattached.
            mListView.setAdapter(mListAdapter);
        }
    }

    @Override
    public void onStop() {

        if (mLoadListTask != null) {
            // cancel(false) lets a loadItems already in progress finish. onCancelled then runs
            // instead of onPostExecute, so its items are dropped and the next onStart reloads.
            mLoadListTask.cancel(false);
            mLoadListTask = null;
            mListLoaded = false;
        }
        super.onStop();
    }

    public void setDismissOnSelection(boolean value) {
        mDismissOnSelection = value;
    }

    public void setDisplayedTitle(String title) {
        // Requires createTitleView to have run.
        mTitleView.setText(title);
    }

    public void setShowBackButton(boolean value) {
        mShowBackButton = value;
        // Before the title view exists, only the flag is stored, and createTitleView applies it
        // later.
        if (mBackButton != null) {
            mBackButton.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }
}
