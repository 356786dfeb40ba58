package com.android.cleaner.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cleaner.App;
import com.android.cleaner.AppController;
import com.android.cleaner.R;
import com.android.cleaner.boost.TargetAppsAdapter;
import com.android.cleaner.boost.TargetAppsLoader;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.logic.SystemUtil;
import com.android.cleaner.model.TargetAppEntry;
import com.android.cleaner.permission.PermissionManager;
import com.android.cleaner.pro.ProHelper;
import com.android.cleaner.ui.listDialog.DefaultListDialog;
import com.android.cleaner.ui.listDialog.Entry;
import com.android.taflib.helpers.PackageHelper;
import com.android.taflib.helpers.ThemeHelper;
import com.github.lzyzsd.circleprogress.ArcProgress;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Clean settings screen, the twin of BoostFragment: storage and cache figures, whose caches a
 * clean clears (user apps; system apps with PRO) and the apps it leaves alone, added through the
 * picker and removed from their rows.
 */
public class CleanFragment extends Fragment implements ReadCacheTask.Listener,
      DefaultListDialog.EntryFactory, DefaultListDialog.ItemSelectionListener {
   public static String TAG = "CleanFragment";

   Context mContext;
   AppController mAppController;
   Handler mUiHandler;
   ReadCacheTask mReadCacheTask;
   TargetAppsAdapter mAdapter;

   ArcProgress mStorageProgress;
   TextView mCacheSizeLabel;
   TextView mCacheSizeView;
   TextView mFreeStorageView;

   public CleanFragment() { }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The application context is kept, so labels and sizes do not hold on to an activity that
      // may be recreated.
      mContext = getActivity().getApplicationContext();
      // Bound to the thread running onCreate, the main thread; ReadCacheTask posts its reports
      // through it.
      mUiHandler = new Handler();
      // The host activity must implement AppController, or this cast throws.
      mAppController = (AppController) getActivity();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_clean_main, container, false);
      initView(v);
      return v;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
      ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
      toolbar.setTitle(R.string.uiMain_clean);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      // The exceptions are read here on the UI thread, not through TargetAppsLoader.
      refreshList();
   }

   @Override
   public void onResume() {
      super.onResume();

      // Refreshed on every resume, since the user may come back from Settings with usage access
      // granted or storage changed.
      mStorageProgress.setProgress(StorageUtil.getUsedStoragePercent());
      mFreeStorageView.setText(Formatter.formatFileSize(mContext, StorageUtil.getAvailableInternalStorageSizeInBytes()));
      readCache();
   }

   @Override
   public void onStop() {
      super.onStop();
      // Cancelled and detached: a report already queued on mUiHandler then finds no listener and
      // is dropped.
      if (mReadCacheTask != null) {
         mReadCacheTask.cancel(true);
         mReadCacheTask.setListener(null);
      }
   }

   /**
    * Shows the cache a clean would clear now. From API 26 other apps' caches can only be read with
    * usage access; without it the used storage is shown instead, as on the main screen.
    */
   private void readCache() {
      // Only one read runs at a time; an older read's figures can never overwrite those of the
      // current selection.
      if (mReadCacheTask != null) {
         mReadCacheTask.cancel(true);
         mReadCacheTask.setListener(null);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !PermissionManager.hasUsageStatsPermissionGranted()) {
         mCacheSizeLabel.setText(R.string.uiMain_usedStorage);
         mCacheSizeView.setText(Formatter.formatFileSize(mContext, StorageUtil.getUsedInternalStorageSizeInBytes()));
         // No task is started: the label keeps showing used storage until the permission is
         // granted and the screen resumes.
         return;
      }
      mCacheSizeLabel.setText(R.string.uiMain_cacheSize);
      // Left blank until the read completes.
      mCacheSizeView.setText("");
      mReadCacheTask = new ReadCacheTask(mUiHandler);
      mReadCacheTask.setListener(this);
      mReadCacheTask.execute();
   }

   @Override
   public void onReadCachePreStart(int appsCount) {
   }

   @Override
   public void onReadCacheProgress(float progress, CacheReader.CacheInfo info, CacheReader reader) {
   }

   @Override
   public void onReadCacheCompleted(CacheReader reader) {
      // On API 26+ this total covers every app read. Below that, it is whatever answered within
      // ReadCacheTask.LEGACY_TIMEOUT_MS.
      mCacheSizeView.setText(Formatter.formatFileSize(mContext, reader.getTotalCache()));
   }

   /** Shows the clean exceptions as stored now. */
   void refreshList() {
      mAdapter.setData(TargetAppsLoader.toEntries(mContext, CleanExceptionAppDB.getAll()));
   }

   protected void initView(View root) {
      mStorageProgress = (ArcProgress) root.findViewById(R.id.cache_progress);
      mCacheSizeLabel = (TextView) root.findViewById(R.id.cache_size_label);
      mCacheSizeView = (TextView) root.findViewById(R.id.cache_size);
      mFreeStorageView = (TextView) root.findViewById(R.id.free_storage);
      SwitchCompat userApps = (SwitchCompat) root.findViewById(R.id.user_apps);
      SwitchCompat systemApps = (SwitchCompat) root.findViewById(R.id.system_apps);
      RecyclerView list = (RecyclerView) root.findViewById(R.id.list);

      mStorageProgress.setSuffixText("%");
      mStorageProgress.setMax(100);

      // Overridden because clean exceptions live in CleanExceptionAppDB. The base remove would
      // delete from the boost lists and post boost events.
      mAdapter = new TargetAppsAdapter(getActivity()) {
         @Override
         protected void remove(TargetAppEntry entry) {
            CleanExceptionAppDB.delete(entry.getPackage());
            // The removed app counts again, so the list and the cache figure are both redone.
            refreshList();
            readCache();
         }
      };
      list.setAdapter(mAdapter);
      list.setLayoutManager(new LinearLayoutManager(mContext));
      list.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

      userApps.setChecked(App.getCleanSettings().getCleanUserApps());
      // As on the boost screen, the system switch starts off outside PRO whatever is stored.
      systemApps.setChecked(App.isPro() && App.getCleanSettings().getCleanSystemApps());

      userApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            App.getCleanSettings().setCleanUserApps(isChecked);
            // Each change starts a new read, which cancels the one still running.
            readCache();
         }
      });
      systemApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Without PRO: the upgrade prompt, and the switch goes back, which stores false.
            if (isChecked && !App.isPro()) {
               ProHelper.alertProFeatureRestriction(getActivity(), new Runnable() {
                  @Override
                  public void run() {
                     mAppController.upgrader();
                  }
               });
               buttonView.setChecked(false);
               // Returns so true is never stored; the nested setChecked(false) has already stored
               // false and started a read.
               return;
            }
            App.getCleanSettings().setCleanSystemApps(isChecked);
            readCache();
         }
      });

      root.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            DefaultListDialog dialog = new DefaultListDialog(getString(R.string.uiApps_dialogTitle), CleanFragment.this);
            dialog.setTheme(ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog));
            dialog.addItemSelectionListener(CleanFragment.this);
            // A single pick goes through onItemSelected into the same path.
            dialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);
            dialog.show(getFragmentManager(), null);
         }
      });
   }

   /**
    * The picker: user apps, then system apps whose cache a clean can clear, each sorted by label,
    * without the apps already excepted. Both kinds are offered whatever the switches say.
    */
   @Override
   public List<Entry> buildEntries() {
      List<String> listed = new ArrayList<>();
      // Built once per picker, so apps already excepted are left out and add does not see them
      // twice.
      for (AppEntity app : CleanExceptionAppDB.getAll())
         listed.add(app.getPackage());

      List<Entry> entries = new ArrayList<>();
      addEntries(entries, R.string.uiApps_cat_user, SystemUtil.getUserApps(mContext, true), listed);
      addEntries(entries, R.string.uiApps_cat_system, SystemUtil.getSystemAppsForCache(mContext, true), listed);
      return entries;
   }

   private void addEntries(List<Entry> entries, int title, List<String> apps, List<String> listed) {
      List<Entry> group = new ArrayList<>();
      for (String pkg : apps)
         if (!listed.contains(pkg))
            group.add(new Entry(pkg, PackageHelper.getAppLabel(mContext, pkg)));

      // Collator for the default locale, so labels sort as the user's language does, not by
      // character code.
      final Collator collator = Collator.getInstance();
      Collections.sort(group, new Comparator<Entry>() {
         @Override
         public int compare(Entry a, Entry b) {
            return collator.compare(a.getTitle(), b.getTitle());
         }
      });
      // The header is an entry with a title and no id; onItemsSelected skips it for that reason.
      // It is added even when its group is empty.
      entries.add(new Entry(mContext.getString(title)));
      entries.addAll(group);
   }

   @Override
   public Drawable buildIcon(Entry item) {
      return PackageHelper.getAppIcon(mContext, item.getId());
   }

   @Override
   public Drawable buildEndIcon(Entry item) {
      return null;
   }

   @Override
   public void onItemSelected(Entry item) {
      onItemsSelected(Collections.singletonList(item));
   }

   /** Adds the picked apps to the clean exceptions. */
   @Override
   public void onItemsSelected(List<Entry> items) {
      for (Entry item : items)
         if (item.getId() != null) // a header has none
            CleanExceptionAppDB.add(new AppEntity(item.getId()));
      refreshList();
      readCache();
   }
}
