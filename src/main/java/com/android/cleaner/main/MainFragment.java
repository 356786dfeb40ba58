/*
 * Shows a dashboard of used and free RAM, free storage, the count of launched apps, and either
 * total app cache size or used internal storage. Its buttons start clean and boost work or open
 * related screens. A HandlerThread and its mAsyncHandler live from onStart to onStop, while
 * mUiHandler, made in onCreate, carries the task callbacks' view updates back to the thread that
 * created it. On each onResume the memory and storage figures are refreshed directly, and
 * readCache and readRunningApps start fresh tasks whose listener callbacks post results to the
 * views. On Android 8.0 and later the cache figure depends on the usage-stats permission;
 * mCacheUiShown remembers initView's choice so onResume can recreate the activity once the
 * permission appears.
 */
package com.android.cleaner.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.cleaner.App;
import com.android.cleaner.AppController;
import com.android.cleaner.MainActivity;
import com.android.cleaner.R;
import com.android.cleaner.boost.BoostFragment;
import com.android.cleaner.boost.ReadLaunchedAppsTask;
import com.android.cleaner.clean.CacheReader;
import com.android.cleaner.clean.CleanExceptionAppDB;
import com.android.cleaner.clean.CleanFragment;
import com.android.cleaner.clean.ReadCacheTask;
import com.android.cleaner.clean.StorageUtil;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.logic.MemoryUtil;
import com.android.cleaner.logic.ServerManager;
import com.android.cleaner.logic.SystemUtil;
import com.android.cleaner.permission.PermissionManager;
import com.android.cleaner.pro.ProHelper;
import com.android.cleaner.shortcuts.ShortcutsActivity;
import com.android.cleaner.ui.AboutFragment;
import com.android.cleaner.ui.HelpDialog;
import com.android.cleaner.ui.SettingsActivity;
import com.android.cleaner.ui.listDialog.Entry;
import com.android.cleaner.utils.FeatureUtil;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.MarketHelper;
import com.android.taflib.helpers.ThemeHelper;
import com.github.lzyzsd.circleprogress.ArcProgress;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MainFragment extends Fragment
        implements ReadLaunchedAppsTask.Listener, ReadCacheTask.Listener {
    protected static final int LOADER_ID = 1;
    /**
     * Orders entries by title with a Collator for the default locale taken when the class is
     * initialized, so accents and case sort the way that locale expects.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };
    public static String TAG = "MainFragment";
    ArcProgress mCacheProgress;
    TextView mCacheSizeView;
    Context mContext;
    TextView mFreeRamView;
    TextView mFreeStorageView;
    TextView mLaunchedAppsCountView;
    ArcProgress mRamProgress;
    ReadCacheTask mReadCacheTask;
    ReadLaunchedAppsTask mReadRunningAppsTask;
    TextView mTitleView;
    /**
     * Written in onStart and cleared in onStop; volatile so readers on other threads see the
     * latest value.
     */
    protected volatile Handler mAsyncHandler;
    AppController mAppController;
    protected Handler mUiHandler;
    /**
     * True when initView labelled the second gauge as cache size, false when it fell back to used
     * storage.
     */
    boolean mCacheUiShown = false;
    protected volatile HandlerThread mThread;

    @Override
    public void onReadLaunchedAppsCompleted(final List<String> runningApps) {
        // Posting to mUiHandler makes the count update run on the thread that created that
        // handler, whatever thread the task reports from.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mLaunchedAppsCountView.setText("" + runningApps.size());
            }
        });
    }

    /**
     * On Android 8.0 and later without usage-stats permission, no cache task runs; the background
     * thread fills the gauge with used-storage figures instead. Otherwise any earlier
     * ReadCacheTask is replaced.
     */
    private void readCache() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!PermissionManager.hasUsageStatsPermissionGranted()) {
                // Relies on onStart having set mAsyncHandler, since onStart runs before onResume,
                // which calls this.
                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<String> packages = SystemUtil.getInstalledApps(mContext,
                                App.getCleanSettings().getCleanSystemApps(), true);

                        // List.remove(Object) drops only the first matching package name for each
                        // exception entry.
                        List<AppEntity> exceptions = CleanExceptionAppDB.getAll();
                        for (AppEntity appEntity : exceptions) {
                            packages.remove(appEntity.getPackage());
                        }

                        int appsCount = packages.size();

                        List<CacheReader.CacheInfo> data = new ArrayList<>();
                        for (String packageName : packages) {
                            data.add(new CacheReader.CacheInfo(packageName, -1));
                        }
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // initView leaves this gauge's max at 0, so it is raised to 100
                                // here before a percentage is set.
                                mCacheProgress.setMax(100);
                                mCacheProgress.setProgress(StorageUtil.getUsedStoragePercent());
                                mCacheSizeView.setText(Formatter.formatFileSize(mContext,
                                        StorageUtil.getUsedInternalStorageSizeInBytes()));
                            }
                        });

                    }
                });
                return;
            }
        }
        // The replaced task is cancelled and its listener cleared so it no longer reports to this
        // fragment.
        if (mReadCacheTask != null) {
            mReadCacheTask.cancel(true);
            mReadCacheTask.setListener(null);
        }
        mReadCacheTask = new ReadCacheTask(mUiHandler);
        mReadCacheTask.setListener(this);
        mReadCacheTask.execute();
    }

    private void readRunningApps() {
        // Same replace-then-start pattern as readCache: a previous scan is cancelled and detached
        // before a new one starts.
        if (mReadRunningAppsTask != null) {
            mReadRunningAppsTask.cancel(true);
            mReadRunningAppsTask.setListener(null);
        }
        mReadRunningAppsTask = new ReadLaunchedAppsTask(mUiHandler);
        mReadRunningAppsTask.setListener(this);
        mReadRunningAppsTask.execute();
    }

    /**
     * Casting assumes the host activity is a MainActivity; any other host throws
     * ClassCastException.
     */
    private void showAboutUs() {
        ((MainActivity) getActivity()).loadFragment(AboutFragment.TAG, null, true);
    }

    private void showBoostFragment() {
        ((MainActivity) getActivity()).loadFragment(BoostFragment.TAG, null, true);
    }

    private void showCleanFragment() {
        ((MainActivity) getActivity()).loadFragment(CleanFragment.TAG, null, true);
    }

    private void showSettings() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    /**
     * getLooper blocks until the new thread's Looper is ready, so mAsyncHandler can take posts as
     * soon as this returns. If anything throws, the error is only logged and mAsyncHandler may
     * stay null.
     */
    private void startBackgroundThread() {
        try {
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely lets messages that are already due finish before the looper ends,
                    // while quit on older releases drops all pending messages.
                    mThread.quitSafely();
                } else {
                    mThread.quit();
                }
                mThread = null;
            }
            if (mAsyncHandler != null) {
                mAsyncHandler = null;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Binds the views, picks the cache or used-storage label from the permission state, wires
     * every button, and sets both gauges to 0% before data arrive.
     */
    protected void initView(View view) {
        Button clean = (Button) view.findViewById(R.id.clean);
        Button boost = (Button) view.findViewById(R.id.boost);
        mRamProgress = (ArcProgress) view.findViewById(R.id.ram_progress);
        mLaunchedAppsCountView = (TextView) view.findViewById(R.id.launched_apps_count);
        mFreeRamView = (TextView) view.findViewById(R.id.free_ram);

        mCacheProgress = (ArcProgress) view.findViewById(R.id.cache_progress);
        mCacheSizeView = (TextView) view.findViewById(R.id.cache_size);
        mFreeStorageView = (TextView) view.findViewById(R.id.free_storage);

        ImageButton back = (ImageButton) view.findViewById(R.id.action_back);
        ImageButton setting = (ImageButton) view.findViewById(R.id.action_settings);
        ImageButton about = (ImageButton) view.findViewById(R.id.action_about);
        ImageButton shortcut = (ImageButton) view.findViewById(R.id.action_shortcut);
        ImageButton help = (ImageButton) view.findViewById(R.id.action_help);
        ImageButton rate = (ImageButton) view.findViewById(R.id.action_rate);
        mTitleView = (TextView) view.findViewById(R.id.title);

        ImageView cleanSettings = (ImageView) view.findViewById(R.id.clean_settings);
        ImageView boostSettings = (ImageView) view.findViewById(R.id.boost_settings);

        TextView tvCacheSizeLabel = (TextView) view.findViewById(R.id.cache_size_label);

        TextView tvStorageLabel = (TextView) view.findViewById(R.id.free_storage_label);
        TextView tvLaunchedAppsLabel = (TextView) view.findViewById(R.id.launched_apps_label);
        TextView tvRamLabel = (TextView) view.findViewById(R.id.ram_size_label);

        // Counts start blank until readRunningApps and the cache read fill them.
        mLaunchedAppsCountView.setText("");
        mCacheSizeView.setText("");
        tvStorageLabel.setText(mContext.getResources().getString(R.string.uiMain_freeStorage).trim() + " : ");
        tvLaunchedAppsLabel.setText(mContext.getResources().getString(R.string.uiMain_launchedApps).trim() + " : ");
        tvRamLabel.setText(mContext.getResources().getString(R.string.uiMain_freeRam).trim() + " : ");

        // Below Android 8.0 the cache label is always used. Above it, the label depends on
        // usage-stats permission, and mCacheUiShown records which one was chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!PermissionManager.hasUsageStatsPermissionGranted()) {
                tvCacheSizeLabel.setText(mContext.getResources().getString(R.string.uiMain_usedStorage).trim() + " : ");
                mCacheUiShown = false;
            } else {
                mCacheUiShown = true;
                tvCacheSizeLabel.setText(mContext.getResources().getString(R.string.uiMain_cacheSize).trim() + " : ");
            }

        } else {
            mCacheUiShown = true;
            tvCacheSizeLabel.setText(mContext.getResources().getString(R.string.uiMain_cacheSize).trim() + " : ");
        }

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarketHelper.showProductPage(mContext);
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each navigation handler checks that the activity exists and is not finishing
                // before using it.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    HelpDialog helpDialog = new HelpDialog();
                    helpDialog.setTheme(ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog));
                    helpDialog.show(getFragmentManager(), null);
                }
            }
        });
        shortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    startActivity(new Intent(getActivity(), ShortcutsActivity.class));
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().onBackPressed();
                }
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() != null && !getActivity().isFinishing()) {
                    showSettings();
                }
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showAboutUs();
                }
            }
        });
        cleanSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showCleanFragment();
            }
        });
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the controller's constraints fail, the click does nothing.
                if (!mAppController.checkConstraints()) return;
                ServerManager.startCleanAction();
            }
        });
        boostSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBoostFragment();
            }
        });
        boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mAppController.checkConstraints()) return;

                // If both close categories are off, user apps are switched on, so at least one
                // category is enabled when the boost starts.
                if (!App.getBoostSettings().getCloseSystemApps() && !App.getBoostSettings().getCloseUserApps()) {
                    App.getBoostSettings().setCloseUserApps(true);
                }

                ServerManager.startBoostAction();
            }
        });
        mRamProgress.setSuffixText("%");
        mRamProgress.setProgress(0);
        mRamProgress.setMax(100);

        mCacheProgress.setSuffixText("%");
        mCacheProgress.setProgress(0);
        // Max stays 0 here; only the no-permission branch of readCache raises it to 100.
        mCacheProgress.setMax(0);
        mTitleView.setText(ProHelper.getAppTitle(mContext));
    }

    @Override
    public void onReadCachePreStart(int progressMax) {

    }

    @Override
    public void onReadCacheProgress(final float progress, CacheReader.CacheInfo cacheInfo, CacheReader cacheReader) {

        // The percentage text is shown only until onReadCacheCompleted replaces it with the total
        // size.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // progress is a fraction: 0.42 is shown as "42%" until the total size arrives.
                mCacheSizeView.setText(((int) (progress * 100)) + "%");
            }
        });
    }

    @Override
    public void onReadCacheCompleted(final CacheReader data) {
        LogHelper.log(TAG, "onReadCacheCompleted ");
        // The double post puts the final text behind anything queued after the outer runnable. For
        // example, if a progress update showing 42% is queued between them, it runs first, and the
        // total size still ends up on screen.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCacheSizeView.setText(Formatter.formatFileSize(mContext, data.getTotalCache()));
                    }
                });
            }
        });
    }

    /**
     * True only when an activity exists and is not finishing, and this fragment is added and is
     * neither detached nor being removed.
     */
    boolean isUiAvailable() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            return !isDetached() && !isRemoving() && isAdded();
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.log(TAG, "onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mContext = App.getLocalizedContext();
        // Created here, so mUiHandler runs on the thread that calls onCreate.
        mUiHandler = new Handler();
        // Casting assumes the host activity implements AppController; the clean and boost buttons
        // rely on it.
        mAppController = (AppController) getActivity();

        if (mAppController != null) {
            boolean isProVersion = App.isPro();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG, "onPause");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");

        // If usage-stats permission was granted after initView chose the used-storage label, the
        // activity is recreated so initView can run again with the cache label. Returning skips a
        // refresh of views that are about to be replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (PermissionManager.hasUsageStatsPermissionGranted() && !mCacheUiShown) {
                getActivity().recreate();
                return;
            }
        }

        // Asks the VM for a collection just before memory figures are read.
        System.gc();

        // The gauge's max is 100, so this takes a percentage of used memory.
        mRamProgress.setProgress(MemoryUtil.getUsedMemoryPercent());
        mFreeRamView.setText(Formatter.formatFileSize(mContext, MemoryUtil.getAvailableMemoryInBytes()));
        mFreeStorageView.setText(Formatter.formatFileSize(mContext, StorageUtil.getAvailableInternalStorageSizeInBytes()));
        mCacheProgress.setProgress(StorageUtil.getUsedStoragePercent());

        // Both reads start after the direct refresh, replacing any tasks left from an earlier
        // resume.
        readCache();
        readRunningApps();
        FeatureUtil.hasAds();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.log(TAG, "onStart");
        // Started here, so mAsyncHandler exists before onResume calls readCache.
        startBackgroundThread();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG, "onStop");
        // Tasks are cancelled before the thread quits; the task fields keep their cancelled
        // objects until the next read replaces them.
        stopTasks();
        stopBackgroundThread();
    }

    void stopTasks() {
        if (mReadCacheTask != null) {
            mReadCacheTask.cancel(true);
            mReadCacheTask.setListener(null);
        }
        if (mReadRunningAppsTask != null) {
            mReadRunningAppsTask.cancel(true);
            mReadRunningAppsTask.setListener(null);
        }
    }
}
