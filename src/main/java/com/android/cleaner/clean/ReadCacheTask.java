package com.android.cleaner.clean;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.cleaner.App;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.logic.SystemUtil;
import com.android.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the cache size of every app a clean would clear (the kinds chosen in the clean settings,
 * minus the exceptions) through CacheReader on a thread of its own. Start, progress and the
 * finished reader are reported on the given handler unless cancelled or detached first.
 */
public class ReadCacheTask extends AsyncTask<Void, Void, Void> {
   public static String TAG = "ReadCacheTask";
   /** How long the legacy size observer may take to answer for all apps. */
   static final long LEGACY_TIMEOUT_MS = 10000;

   public interface Listener {
      void onReadCachePreStart(int appsCount);

      void onReadCacheProgress(float progress, CacheReader.CacheInfo info, CacheReader reader);

      void onReadCacheCompleted(CacheReader reader);
   }

   private final Handler mHandler;
   private volatile Listener mListener;

   public ReadCacheTask(Handler handler) {
      mHandler = handler;
   }

   public void setListener(Listener listener) {
      mListener = listener;
   }

   /**
    * Every report checks the listener and the cancel state on the handler thread, so after cancel
    * plus setListener(null) nothing more reaches the fragment.
    */
   private void report(final Runnable call) {
      mHandler.post(new Runnable() {
         @Override
         public void run() {
            if (mListener != null && !isCancelled())
               call.run();
         }
      });
   }

   @Override
   protected Void doInBackground(Void... voids) {
      Context context = App.getContext();
      List<String> packages = new ArrayList<>();
      if (App.getCleanSettings().getCleanUserApps())
         packages.addAll(SystemUtil.getUserApps(context, true));
      if (App.getCleanSettings().getCleanSystemApps())
         packages.addAll(SystemUtil.getSystemAppsForCache(context, true));
      for (AppEntity app : CleanExceptionAppDB.getAll())
         packages.remove(app.getPackage());

      // With zero apps, the latch starts at 0 and returns at once, onNewItemAdded never runs, and
      // the division below is never reached.
      final int count = packages.size();
      report(new Runnable() {
         @Override
         public void run() {
            mListener.onReadCachePreStart(count);
         }
      });

      // A thread of its own, so CacheReader's callbacks land neither on the AsyncTask pool nor on
      // the UI thread. It is always quit below.
      HandlerThread thread = new HandlerThread(TAG);
      thread.start();
      final Handler readHandler = new Handler(thread.getLooper());
      final CountDownLatch entries = new CountDownLatch(count);
      final CacheReader reader = new CacheReader(readHandler) {
         @Override
         protected void onNewItemAdded(final CacheInfo info, int index) {
            // Counted before reporting, so the legacy wait sees the answer even when the report is
            // dropped.
            entries.countDown();
            // index is 0-based: the 3rd of 4 apps gives (2 + 1) / 4 = 0.75.
            final float progress = (index + 1) / (float) count;
            // Captured here because `this` inside the Runnable would be the Runnable.
            final CacheReader self = this;
            report(new Runnable() {
               @Override
               public void run() {
                  mListener.onReadCacheProgress(progress, info, self);
               }
            });
         }
      };
      for (String packageName : packages)
         reader.readCache(packageName);

      try {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reads run in order on the read thread and each queues its notice behind itself, so
            // a post made after the last read ran comes after every notice.
            final CountDownLatch drained = new CountDownLatch(1);
            readHandler.post(new Runnable() {
               @Override
               public void run() {
                  // The outer post runs after every queued read; this inner post then queues
                  // behind the notices those reads added.
                  readHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        drained.countDown();
                     }
                  });
               }
            });
            // No timeout: this relies on the read thread still running, which holds because it is
            // quit only further down.
            drained.await();
         } else {
            // The legacy observer answers on another thread, and may not answer at all.
            entries.await(LEGACY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
         }
      } catch (InterruptedException e) {
         // cancel(true) interrupts this thread. Execution falls through and the reports are then
         // dropped as cancelled.
         LogHelper.logx(e);
      }
      // quitSafely lets messages already due run before the looper stops; legacy answers arriving
      // later are not counted.
      thread.quitSafely();

      report(new Runnable() {
         @Override
         public void run() {
            mListener.onReadCacheCompleted(reader);
         }
      });
      return null;
   }
}
