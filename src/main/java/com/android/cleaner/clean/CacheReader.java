/*
 * Collects per-package cache sizes and sorts them into user and system groups. readCache posts a
 * read to the handler. On Android O and later the read asks StorageStatsManager once per storage
 * volume; on older releases it calls getPackageSizeInfo by reflection and gets the result through
 * an observer callback. Both paths end in add(), which keeps the first entry per package, counts
 * only entries above the size threshold, and posts onNewItemAdded for subclasses. clear() resets
 * all state for a new scan.
 */
package com.android.cleaner.clean;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.RequiresApi;

import com.android.cleaner.App;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.PackageHelper;
import com.android.taflib.types.IndexedHashMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CacheReader
{
    public static String TAG = "CacheReader";
    /**
     * Entries at or below this many bytes are still recorded in mApps but are left out of the
     * total and the cached lists. For example, a 2,500,000-byte cache is only recorded, while a
     * 3,500,000-byte one is also counted.
     */
    long CACHE_SIZE_THRESHOLD = 3000000/*B*/;

    private Context             mContext;
    private Handler             mHandler;
    private List<CacheInfo>     mCachedSystemApps;
    private List<CacheInfo>     mCachedUserApps;
    /**
     * Holds every package seen so far, keyed by package name; its size gives getAppsCount and the
     * index passed to onNewItemAdded.
     */
    private IndexedHashMap<String, CacheInfo> mApps;
    private long                mTotalCache;

    public CacheReader(Handler mainHandler)
    {
        this.mContext = App.getContext();
        this.mHandler = mainHandler;
        mApps = new IndexedHashMap<String, CacheInfo>();
        mTotalCache = 0;
        mCachedUserApps = new ArrayList<>();
        mCachedSystemApps = new ArrayList<>();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void readAppCacheImpl(final String packageName)
    {
        boolean isSystem;
        PackageManager pm = mContext.getPackageManager();

        ApplicationInfo ai = null;
        try
        {
            ai = pm.getApplicationInfo (packageName, 0);
            // An app counts as system if it ships in the system image or is an update to one; if
            // the package lookup fails, it is treated as a user app.
            isSystem = ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ||
                    (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        }
        catch (Exception e)
        {
            isSystem = false;
            LogHelper.logx(e);
        }

        try
        {
            StorageStatsManager stats = (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            for (StorageVolume storageVolume : storageVolumes)
            {
                try
                {
                    String uuidStr = storageVolume.getUuid();
                    // A null volume UUID is mapped to StorageManager.UUID_DEFAULT; any other
                    // string must parse as a UUID, or this volume's exception is logged and the
                    // loop moves on.
                    UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                    // Stats are queried for the calling user only, and a failure here skips just
                    // this volume.
                    StorageStats storageStats = stats.queryStatsForPackage(uuid, packageName, Process.myUserHandle());
                    long cacheBytes = storageStats.getCacheBytes();
                    CacheInfo appInfo = new CacheInfo(packageName, cacheBytes, isSystem);
                    add(appInfo);
                }
                catch (Exception e)
                {
                    LogHelper.logx(e);
                }
            }
            // A package that no volume could answer for still gets a zero-size entry, so it is
            // recorded and a listener is notified; add() drops it when a volume already answered.
            add(new CacheInfo(packageName, 0, isSystem));
        }
        catch (Exception e)
        {
            // If the storage services themselves fail, the package is still recorded with size
            // zero so that it is counted and reported.
            LogHelper.logx(e);
            CacheInfo appInfo = new CacheInfo(packageName, 0, isSystem);
            add(appInfo);
        }
    }

    private void readAppCacheLegacyImpl(final String packageName)
    {
        PackageManager pm = mContext.getPackageManager();
        boolean isSystem;

        try
        {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            isSystem = ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ||
                    (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        }
        catch (Exception e)
        {
            LogHelper.logx(e);
            isSystem = false;
        }

        try
        {
            final boolean isSystemApp = isSystem;
            // getPackageSizeInfo is looked up by reflection on the PackageManager's runtime class;
            // if the method is absent, the catch below records a zero-size entry.
            Method getPackageSizeInfoMethod = pm.getClass().getMethod(
                    "getPackageSizeInfo", new Class[] { String.class,
                            IPackageStatsObserver.class });


            IPackageStatsObserver observer = new IPackageStatsObserver.Stub()
            {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
                {
                    // The callback arrives later, possibly on another thread, which is why add()
                    // is synchronized. Internal and external cache sizes are summed, and the
                    // succeeded flag is not checked.
                    long appCacheSize = stats.cacheSize + stats.externalCacheSize;
                    CacheInfo appInfo = new CacheInfo(stats.packageName, appCacheSize, isSystemApp);
                    add(appInfo);
                }
            };
            getPackageSizeInfoMethod.invoke(pm, packageName, observer);
        }
        catch (Exception e)
        {
            LogHelper.logx(e);
            CacheInfo appInfo = new CacheInfo(packageName, 0, isSystem);
            add(appInfo);
        }
    }

    /**
     * Both read paths call this, possibly more than once per package; the lock keeps the map, the
     * lists and the total consistent with each other.
     */
    public synchronized void add(CacheInfo info)
    {
        LogHelper.log(TAG, "add cacheinfo packagename  " + info.packagename);
        LogHelper.log(TAG, "add cacheinfo size  " + info.size);

        // The first entry for a package wins; a later one, even a larger size from another volume,
        // is dropped without any notification.
        if (mApps.containsKey(info.packagename))
            return;

        if(info.size > CACHE_SIZE_THRESHOLD)
        {
            mTotalCache += info.size;
            if (info.isSystem)
            {
                mCachedSystemApps.add(info);
            } else
                mCachedUserApps.add(info);
        }
        mApps.put(info.packagename, info);
        // The index is the map size after the put minus one, so the first recorded package gets 0.
        notifyNewItem(info, mApps.size() - 1);
    }

    public synchronized void clear()
    {
        mApps.clear();
        mCachedUserApps.clear();
        mCachedSystemApps.clear();
        mTotalCache = 0;
    }

    public int getAppsCount()
    {
        return mApps.size();
    }

    public List<CacheInfo> getCacheInfoList()
    {
        // Returns a copy, so callers cannot change the map's contents through it.
        return new ArrayList<>(mApps.values());
    }

    /**
     * User apps come first in the combined list, then system apps; the list is new, but the
     * CacheInfo objects are shared.
     */
    public List<CacheInfo> getCachedApps()
    {
        List<CacheInfo> cachedApps = new ArrayList<>();
        cachedApps.addAll(mCachedUserApps);
        cachedApps.addAll(mCachedSystemApps);
        return cachedApps;
    }

    /**
     * Returns the internal list itself, so a later clear() or add() is visible to anyone holding
     * it.
     */
    public List<CacheInfo> getCachedSystemApps()  { return mCachedSystemApps; }
    public List<CacheInfo> getCachedUserApps()  { return mCachedUserApps; }
    public long getTotalCache() { return mTotalCache; };

    /**
     * Empty hook for subclasses; it runs from a handler post after add() has returned.
     */
    protected void onNewItemAdded(CacheInfo info, int index) {}

    /**
     * Only posts the work; the read happens when the handler runs it, and on the legacy path the
     * entry may arrive later still through the observer.
     */
    public void readCache(final String app)
    {
        LogHelper.log(TAG, "readCache " + app);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    readAppCacheImpl(app);
                else
                    readAppCacheLegacyImpl(app);
            }
        });

    }

    private void notifyNewItem(final CacheInfo info, final int index)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onNewItemAdded(info, index);
            }
        });
    }

    public static class CacheInfo {
        public String packagename = "";
        public long size = 0;
        public boolean isSystem = false;
        public String appName;

        /**
         * appName is looked up through PackageHelper while the object is built; this constructor
         * leaves isSystem false.
         */
        public CacheInfo(String packagename, long size)
        {
            this.packagename = packagename;
            this.size = size;
            this.appName = PackageHelper.getAppLabel(App.getContext(), packagename);
        }

        public CacheInfo(String packagename, long size, boolean isSystem)
        {
            this.packagename = packagename;
            this.size = size;
            this.isSystem = isSystem;
            this.appName = PackageHelper.getAppLabel(App.getContext(), packagename);
        }
    }
}
