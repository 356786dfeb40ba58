package com.android.cleaner.boost;

import android.os.AsyncTask;
import android.os.Handler;

import com.android.cleaner.App;

import java.util.List;

/**
 * Reads, off the UI thread, the apps a boost would close now, and reports them on the given
 * handler unless cancelled or detached first.
 */
public class ReadLaunchedAppsTask extends AsyncTask<Void, Void, List<String>> {

   public interface Listener {
      void onReadLaunchedAppsCompleted(List<String> packages);
   }

   private final Handler mHandler;
   private volatile Listener mListener;

   public ReadLaunchedAppsTask(Handler handler) {
      mHandler = handler;
   }

   public void setListener(Listener listener) {
      mListener = listener;
   }

   @Override
   protected List<String> doInBackground(Void... voids) {
      final List<String> apps = BoostAction.getAppsToClose(App.getContext());
      // Posted from the background thread so the result arrives on the caller's handler. The
      // listener and cancel state are checked only when the post runs, so detaching in between
      // drops the result.
      mHandler.post(new Runnable() {
         @Override
         public void run() {
            // Read once into a local, because setListener(null) may run on another thread between
            // the check and the call.
            Listener listener = mListener;
            if (listener != null && !isCancelled())
               listener.onReadLaunchedAppsCompleted(apps);
         }
      });
      return apps;
   }
}
