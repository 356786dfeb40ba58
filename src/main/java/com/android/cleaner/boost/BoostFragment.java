/*
 * Shows RAM usage, a list of running apps and a list of target apps, and lets the user add target
 * apps through a multi-select dialog. The target list lives in BoostExceptionAppDB when the
 * close-all setting is on and in BoostCustomAppDB otherwise. TargetAppsLoader fills that list, and
 * ReadLaunchedAppsTask fills the running-apps list. InstalledAppsFactory builds the dialog rows.
 * ItemSelectionListenerImp writes each choice on a background HandlerThread and then posts an
 * EventBus event. The fragment receives that event only while registered, between onResume and
 * onPause, and handles it on the main thread by forcing the loader and restarting the running-apps
 * task. The settings switches and radio buttons save their value and post the same refresh pair.
 */
package com.android.cleaner.boost;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cleaner.App;
import com.android.cleaner.AppController;
import com.android.cleaner.R;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.events.CustomListChangedEvent;
import com.android.cleaner.events.ExceptionListChangedEvent;
import com.android.cleaner.logic.MemoryUtil;
import com.android.cleaner.logic.SystemUtil;
import com.android.cleaner.model.TargetAppEntry;
import com.android.cleaner.pro.ProHelper;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.android.cleaner.ui.listDialog.DefaultListDialog;
import com.android.cleaner.ui.listDialog.Entry;
import com.android.cleaner.utils.FeatureUtil;
import com.android.cleaner.utils.UiUtil;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.PackageHelper;
import com.android.taflib.helpers.ThemeHelper;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BoostFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<TargetAppEntry>>, ReadLaunchedAppsTask.Listener {
    public static String TAG = "BoostFragment";
    protected static final int LOADER_ID = 1;
    /**
     * Compares entry titles with a Collator for the default locale, so sorting follows that
     * language's rules rather than raw character codes.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        Collator sCollator = Collator.getInstance();
        @Override
        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    /**
     * Null until selectApp first builds a dialog; each call to selectApp replaces it with a new
     * one.
     */
    protected DefaultListDialog mInstalledAppsDialog;
    protected ItemSelectionListenerImp mItemSelectionListener;
    protected InstalledAppsFactory mInstalledAppsFactory;
    protected FloatingActionButton mAddBtn;
    protected RecyclerView mListView;
    protected TargetAppsAdapter mAdapter;

    protected RecyclerView mRunningAppsListView;
    protected RunningAppsAdapter mRunningAppsAdapter;

    /**
     * Application context taken in onCreate; the nested factory and listener copy it at
     * construction.
     */
    Context mContext;
    /**
     * The hosting activity must implement AppController, or the cast in onCreate throws
     * ClassCastException.
     */
    AppController mAppController;

    /**
     * Built with no looper argument in onCreate, so it posts to the looper of the thread that ran
     * onCreate.
     */
    protected Handler mUiHandler;
    /**
     * Volatile because the handler and thread are made in onStart and cleared in onDestroy,
     * while the selection listeners read them and post work to them.
     */
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;

    // background task reading list of running apps
    ReadLaunchedAppsTask mReadLaunchedAppsTask;

    ArcProgress mRamProgress;
    TextView mFreeRamValue;
    TextView mUsedRamView;
    TextView mTotalRamView;

    TextView mAppListTitle;
    TextView mRunningAppsCount;

    ProgressBar mRunningListProgress;
    ProgressBar mSelectionListProgress;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public BoostFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        mContext = getActivity().getApplicationContext();

        mUiHandler = new Handler();

        // Both helpers copy mContext in their constructors, so they must be created after mContext
        // is assigned above.
        mInstalledAppsFactory = new InstalledAppsFactory(this);
        mItemSelectionListener = new ItemSelectionListenerImp(this);
        mAppController = (AppController) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_boost_main, container, false);

        // The view fields, including the progress bars used by the refresh methods, stay null
        // until initView runs.
        initView(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LogHelper.log(TAG, "onActivityCreated");

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle(mContext.getResources().getString(R.string.uiMain_boost));

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

        // On the first call this creates TargetAppsLoader through onCreateLoader; refreshList only
        // acts once the loader exists, so it must follow this line.
        getLoaderManager().initLoader(LOADER_ID, null, this);

        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogHelper.log(TAG, "onDestroy");

        getLoaderManager().destroyLoader(LOADER_ID);

        // Quitting the thread and clearing mAsyncHandler here pairs with onStart, which makes a
        // new thread only when mThread is null.
        stopBackgroundThread();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The thread lives until onDestroy, so a start after a stop keeps the one already running.
        if (mThread == null) {
            startBackgroundThread();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        LogHelper.log(TAG, "onStop");

        // Detaches this fragment from the running task; it assumes onResume has already created
        // the task, because it calls setListener on it without a null check.
        mReadLaunchedAppsTask.setListener(null);
    }

    public void onPause() {
        super.onPause();

        LogHelper.log(TAG, "onPause");

        // Pairs with registerSticky in onResume, so the list-changed events are handled only while
        // the fragment is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        LogHelper.log(TAG, "onResume");

        // Requests a garbage collection before the memory figures below are read.
        System.gc();

        // The arc's maximum is 100 (set in initView), so the used-memory percentage maps straight
        // onto it.
        mRamProgress.setProgress(MemoryUtil.getUsedMemoryPercent());
        mFreeRamValue.setText(Formatter.formatFileSize(mContext, MemoryUtil.getAvailableMemoryInBytes()));
        mUsedRamView.setText(Formatter.formatFileSize(mContext, MemoryUtil.getUsedMemoryInBytes()));
        mTotalRamView.setText(Formatter.formatFileSize(mContext, MemoryUtil.getTotalMemoryInBytes()));

        if (mInstalledAppsDialog != null) {
            mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        }

        // Besides registering, registerSticky delivers at once the last sticky event of each type
        // this fragment handles, if one was posted.
        EventBus.getDefault().registerSticky(this);

        readRunningApps();

        FeatureUtil.hasAds();
    }

    // The selection listeners post these events from the background thread, so they are handled
    // on the main thread, where the loader and the running-apps task are started.
    public void onEventMainThread(CustomListChangedEvent e) {
        refreshList();

        readRunningApps();
    }

    public void onEventMainThread(ExceptionListChangedEvent e) {
        refreshList();

        readRunningApps();
    }

    /**
     * Shows the running-list spinner, stops any earlier task, then starts a new
     * ReadLaunchedAppsTask that reports back to onReadLaunchedAppsCompleted.
     */
    private void readRunningApps() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunningListProgress.setVisibility(View.VISIBLE);
            }
        });

        // cancel current reading task if any
        if (mReadLaunchedAppsTask != null) {
            mReadLaunchedAppsTask.cancel(true);
            // The old task is detached as well as cancelled, so it no longer holds this fragment
            // as its listener.
            mReadLaunchedAppsTask.setListener(null);
        }

        mReadLaunchedAppsTask = new ReadLaunchedAppsTask(mUiHandler);
        mReadLaunchedAppsTask.setListener(this);
        mReadLaunchedAppsTask.execute();
    }

    /**
     * The adapter gets the data on the calling thread, while the count and spinner change through
     * mUiHandler; apps must not be null because its size is read.
     */
    @Override
    public void onReadLaunchedAppsCompleted(final List<String> apps) {
        mRunningAppsAdapter.setData(apps);

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Concatenating with an empty string turns the count into text; passing the int
                // alone would call the setText overload that takes a string resource id.
                mRunningAppsCount.setText("" + apps.size());
                mRunningListProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public Loader<List<TargetAppEntry>> onCreateLoader(int id, Bundle args) {
        LogHelper.log("onCreateLoader");

        return new TargetAppsLoader(getActivity());
    }

    private void startBackgroundThread() {
        try {

            // HandlerThread's getLooper blocks until the started thread has a looper, so
            // mAsyncHandler is bound to a live looper. On an exception the failure is only logged,
            // and mAsyncHandler may stay null.
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
    private void stopBackgroundThread() {
        try {
            if (mThread != null) {

                // From API 18, quitSafely still runs messages that are already due, such as a
                // pending database write from a selection; quit on older versions drops all
                // pending messages.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mThread.quitSafely();
                } else {
                    mThread.quit();
                }

                // Clearing the reference lets a later onStart build a fresh thread.
                mThread = null;
            }

            if (mAsyncHandler != null) {
                mAsyncHandler = null;
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<TargetAppEntry>> loader, List<TargetAppEntry> data) {
        LogHelper.log("onLoadFinished");

        // The title names whichever table the list shows: exceptions when close-all is on, the
        // custom list otherwise.
        if (App.getBoostSettings().getCloseAll()) {
            mAppListTitle.setText(R.string.uiMain_whitelist_apps);
        } else {
            mAppListTitle.setText(R.string.uiMain_customList);
        }

        mAdapter.setData(data);

        // Hides the spinner that refreshList shows before forcing a load.
        mSelectionListProgress.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<TargetAppEntry>> loader) {
        // A null list is handed to the adapter when the loader's data is no longer available.
        mAdapter.setData(null);
    }

    /**
     * Always returns true, even for a null package name, which is skipped. The chosen table
     * depends on the close-all setting read at the moment of the call.
     */
    protected boolean addApp(final String packageName) {
        if (packageName != null) {
            AppEntity entity = new AppEntity(packageName);

            if (BoostSettingsHelper.i().getCloseAll()) {
                BoostExceptionAppDB.add(entity);
            } else {
                BoostCustomAppDB.add(entity);
            }
        }

        return true;
    }

    /**
     * Binds views and both lists, then ties the switches and radio buttons to the boost settings.
     * Each user change writes its setting first and then posts a list refresh and a new
     * running-apps read.
     */
    protected void initView(View root) {
        mListView = (RecyclerView) root.findViewById(R.id.list);
        mAddBtn = (FloatingActionButton) root.findViewById(R.id.add);

        mRunningAppsListView = (RecyclerView) root.findViewById(R.id.running_apps_list);

        mRamProgress = (ArcProgress) root.findViewById(R.id.ram_progress);
        mFreeRamValue = (TextView) root.findViewById(R.id.free_ram);

        SwitchCompat userApps = (SwitchCompat) root.findViewById(R.id.user_apps);
        SwitchCompat systemApps = (SwitchCompat) root.findViewById(R.id.system_apps);

        mAppListTitle = (TextView) root.findViewById(R.id.applist_title);
        mRunningAppsCount = (TextView) root.findViewById(R.id.running_apps_count);

        mRunningListProgress = (ProgressBar) root.findViewById(R.id.running_list_progress);
        mSelectionListProgress = (ProgressBar) root.findViewById(R.id.selection_list_progress);

        TextView runningAppsTitle = (TextView) root.findViewById(R.id.running_apps_title);

        RadioButton allApps = (RadioButton) root.findViewById(R.id.radio_all_apps);
        RadioButton selectedApps = (RadioButton) root.findViewById(R.id.radio_selected_apps);

        mUsedRamView = (TextView) root.findViewById(R.id.used_ram);
        mTotalRamView = (TextView) root.findViewById(R.id.total_ram);

        // selected apps
        mAdapter = new TargetAppsAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));

        mListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        registerForContextMenu(mListView);

        // running apps
        mRunningAppsAdapter = new RunningAppsAdapter(getActivity());
        mRunningAppsListView.setAdapter(mRunningAppsAdapter);
        mRunningAppsListView.setHasFixedSize(true);
        mRunningAppsListView.setLayoutManager(new LinearLayoutManager(mContext));

        mRunningAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        registerForContextMenu(mRunningAppsListView);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // "smcp" turns on OpenType small capitals; setFontFeatureSettings exists only from API
            // 21, hence the version check.
            mAppListTitle.setFontFeatureSettings("smcp");
            runningAppsTitle.setFontFeatureSettings("smcp");
        }

        Drawable addIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_clear_all);

        UiUtil.tintIcon(getActivity(), addIcon);

        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With close-all off and both categories off, buildEntries would produce an empty
                // dialog. User apps are therefore switched on first, and setChecked(true) also
                // fires the user-apps listener, which saves the value and posts a refresh.
                if (!App.getBoostSettings().getCloseSystemApps() &&
                        !App.getBoostSettings().getCloseUserApps()) {
                    App.getBoostSettings().setCloseUserApps(true);

                    userApps.setChecked(true);
                }

                selectApp();
            }
        });

        // Progress values are percentages, so the range is 0 to 100.
        mRamProgress.setSuffixText("%");
        mRamProgress.setProgress(0);
        mRamProgress.setMax(100);

        // Keeps at least one category enabled, the same rule the add button applies.
        if (!App.getBoostSettings().getCloseUserApps() &&
                !App.getBoostSettings().getCloseSystemApps()) {
            App.getBoostSettings().setCloseUserApps(true);
        }

        // These checked states are set before any listener is attached, so they neither write
        // settings nor trigger refreshes.
        userApps.setChecked(App.getBoostSettings().getCloseUserApps());

        // Without pro, the system switch always starts unchecked, whatever value is stored.
        if (!App.isPro()) {
            systemApps.setChecked(false);
        } else {
            systemApps.setChecked(App.getBoostSettings().getCloseSystemApps());
        }

        userApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.getBoostSettings().setCloseUserApps(isChecked);

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readRunningApps();
                        refreshList();
                    }
                });
            }
        });

        systemApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Trace for a non-pro user turning the switch on: the pro alert is shown with an
                // upgrade action, then setChecked(false) re-enters this listener with false, which
                // saves false and posts a refresh.
                if (isChecked && !App.isPro()) {
                    ProHelper.alertProFeatureRestriction(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            mAppController.upgrader();
                        }
                    });

                    buttonView.setChecked(false);

                    return;
                }

                App.getBoostSettings().setCloseSystemApps(isChecked);

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readRunningApps();
                        refreshList();
                    }
                });
            }
        });

        // The radio states mirror the stored close-all value and are set before the listener below
        // is attached.
        if (App.getBoostSettings().getCloseAll()) {
            allApps.setChecked(true);
            selectedApps.setChecked(false);
        } else {
            allApps.setChecked(false);
            selectedApps.setChecked(true);
        }

        // Only allApps has a listener; its checked value is written directly as the close-all
        // setting.
        allApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.getBoostSettings().setCloseAll(isChecked);

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                        readRunningApps();
                    }
                });
            }
        });
    }

    /**
     * Passes only when an activity is present and not finishing, and the fragment is added, not
     * detached and not being removed.
     */
    boolean isUiAvailable() {
        Activity activity = getActivity();

        return  activity != null &&
                !activity.isFinishing()&&
                !isDetached() &&
                !isRemoving() &&
                isAdded();
    }

    /**
     * Does nothing but log when the loader does not exist yet, for example before
     * onActivityCreated calls initLoader. Any exception from the loader manager is logged and
     * swallowed.
     */
    protected void refreshList() {
        try {

            Loader loader = getLoaderManager().getLoader(LOADER_ID);

            if (loader != null) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSelectionListProgress.setVisibility(View.VISIBLE);
                    }
                });

                // forceLoad makes the loader query again even when it already holds data, so table
                // changes show up.
                getLoaderManager().getLoader(LOADER_ID).forceLoad();
            } else {
                LogHelper.log(TAG, "getLoader null");
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Builds a new dialog on each call and shows it only if isUiAvailable passes; otherwise the
     * dialog is built but never shown.
     */
    protected void selectApp() {
        final int theme = ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog);
        String title = mContext.getResources().getString(R.string.uiApps_dialogTitle);

        mInstalledAppsDialog = new DefaultListDialog(title, mInstalledAppsFactory);

        mInstalledAppsDialog.setTheme(theme);
        mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);

        FragmentManager fm = getFragmentManager();

        if (isUiAvailable()) {
            mInstalledAppsDialog.show(fm, null);
        }
    }

    /**
     * Builds the dialog rows: for each enabled category, a header entry followed by that
     * category's apps sorted by title, leaving out packages already in the current table. It holds
     * the fragment only through a WeakReference.
     */
    static class InstalledAppsFactory implements DefaultListDialog.EntryFactory {

        Context mContext;
        WeakReference<BoostFragment> mOuterPtr;

        public InstalledAppsFactory(BoostFragment outer) {
            mContext = outer.mContext;
            mOuterPtr = new WeakReference<>(outer);
        }

        @Override
        public List<Entry> buildEntries() {
            final List<Entry> entries;
            final BoostFragment outer = mOuterPtr.get();

            // Returns null rather than an empty list when the fragment is gone or not added.
            if (outer == null || !outer.isAdded()) {
                return null;
            }

            entries = new ArrayList<Entry>();
            final List<Entry> systemEntries = new ArrayList<Entry>();
            final List<Entry> userEntries = new ArrayList<Entry>();

            List<AppEntity> existingList;

            // Uses the same table choice as addApp, so packages already added are left out of the
            // rows.
            if (App.getBoostSettings().getCloseAll()) {
                existingList = BoostExceptionAppDB.getAll();
            } else {
                existingList = BoostCustomAppDB.getAll();
            }

            final List<String> currentList = new ArrayList<String>();

            for (AppEntity e : existingList) {
                currentList.add(e.getPackage());
            }

            // With close-all on, both sections appear whatever the switches say. Example:
            // close-all off, user apps on, system apps off gives the user header and user apps
            // only.
            if (App.getBoostSettings().getCloseAll() || App.getBoostSettings().getCloseUserApps()) {
                List<String> appList = SystemUtil.getUserApps(mContext, true);

                entries.add(new Entry(mContext.getString(R.string.uiApps_cat_user)));

                for (int i = 0; i < appList.size(); i++) {
                    String pack = appList.get(i);

                    if (pack != null) {
                        if (!currentList.contains(pack)) {
                            // Falls back to the package name when the label is empty, so no row
                            // has a blank title.
                            String appName = PackageHelper.getAppLabel(mContext, pack);

                            if (appName.isEmpty()) {
                                appName = pack;
                            }

                            userEntries.add(new Entry(pack, appName));
                        }
                    }
                }

                // Sorting each section separately keeps every header above its own apps.
                Collections.sort(userEntries, ALPHA_COMPARATOR);

                entries.addAll(userEntries);
            }

            if (App.getBoostSettings().getCloseAll() || App.getBoostSettings().getCloseSystemApps()) {
                List<String> appList =  SystemUtil.getSystemApps(mContext, true);

                entries.add(new Entry(mContext.getString(R.string.uiApps_cat_system)));

                for (int i = 0; i < appList.size(); i++) {
                    String pack = appList.get(i);

                    if (pack != null) {
                        if (!currentList.contains(pack)) {
                            String appName = PackageHelper.getAppLabel(mContext, pack);

                            if (appName.isEmpty()) {
                                appName = pack;
                            }

                            systemEntries.add(new Entry(pack, appName));
                        }
                    }
                }

                Collections.sort(systemEntries, ALPHA_COMPARATOR);

                entries.addAll(systemEntries);
            }

            return entries;
        }


        @Override
        public Drawable buildIcon(Entry e) {
            final BoostFragment outer = mOuterPtr.get();

            // Returns null when the fragment is gone, the same guard buildEntries uses.
            if (outer == null || !outer.isAdded()) {
                return null;
            }

            String pack = e.getId();

            return PackageHelper.getAppIcon(outer.mContext, pack);
        }

        @Override
        public Drawable buildEndIcon(Entry e) {
            return null;
        }
    }

    /**
     * Turns dialog selections into table writes. The writes run on the fragment's background
     * looper, and the posted event is handled by onEventMainThread on the main thread.
     */
    static class ItemSelectionListenerImp implements DefaultListDialog.ItemSelectionListener {
        Context mContext;
        WeakReference<BoostFragment> mOuterPtr;

        public ItemSelectionListenerImp(BoostFragment outer) {
            mContext = outer.mContext;
            mOuterPtr = new WeakReference<>(outer);
        }

        @Override
        public void onItemSelected(Entry item) {
            final String pkg = item.getId();

            LogHelper.log("onItemSelected " + pkg);

            final BoostFragment outer = mOuterPtr.get();

            // Selections that arrive after the fragment is gone or detached are dropped.
            if (outer == null || !outer.isAdded()) {
                return;
            }

            outer.mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    outer.addApp(pkg);

                    // Close-all is read again after the write, on the background thread, to pick
                    // which event to post.
                    if (BoostSettingsHelper.i().getCloseAll()) {
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                    } else {
                        EventBus.getDefault().post(new CustomListChangedEvent());
                    }
                }
            });
        }

        @Override
        public void onItemsSelected(final List<Entry> items) {
            LogHelper.log("onItemsSelected ");

            final BoostFragment outer = mOuterPtr.get();

            if (outer == null || !outer.isAdded()) {
                return;
            }

            outer.mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Read once, before the loop, to choose the event; addApp still reads the
                    // setting on its own for each item.
                    boolean exception = BoostSettingsHelper.i().getCloseAll();

                    for (Entry e : items) {
                        String pkg = e.getId();

                        outer.addApp(pkg);
                    }

                    // One event is posted for the whole batch, so the list reloads once rather
                    // than once per item.
                    if (exception) {
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                    } else {
                        EventBus.getDefault().post(new CustomListChangedEvent());
                    }
                }
            });
        }
    }
}
