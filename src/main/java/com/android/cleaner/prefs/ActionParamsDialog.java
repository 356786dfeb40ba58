/*
 * Keeps a synchronized list of dismiss listeners and calls each one, in the order added, when a
 * dialog is dismissed.
 */
package com.android.cleaner.prefs;

import android.content.DialogInterface;

import java.util.ArrayList;

public class ActionParamsDialog {
   private ArrayList<Listener> mListeners = new ArrayList<>();

   public static class Listener {

      public void onDismiss(DialogInterface dialog) {}
   }

   public synchronized void addListener(Listener listener) {
      // Duplicates, judged by equals, are ignored, so a listener is notified once per dismiss.
      if (!mListeners.contains(listener))
         mListeners.add(listener);
   }

   public synchronized void clearListeners() {
      mListeners.clear();
   }

   public synchronized int count() {
      return mListeners.size();
   }
   public synchronized void notifyOnDismissListenerListeners(DialogInterface dialog) {
      for (Listener l: mListeners)
         l.onDismiss(dialog);
   }

   public synchronized void removeListener(Listener listener) {
      mListeners.remove(listener);
   }
}
