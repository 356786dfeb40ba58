package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. A purchase answers
 * unpaid, on the main thread; only a test's own call to setPaidForTest makes it answer paid.
 */
public class StoreBilling {
   private static boolean sPaid;

   public interface PurchaseListener {
      void onPurchaseFinished(String sku, boolean paid);
   }

   public static void setPaidForTest(boolean paid) {
      sPaid = paid;
   }

   public static void purchase(Activity activity, final String sku, final PurchaseListener listener) {
      final boolean paid = sPaid;
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            listener.onPurchaseFinished(sku, paid);
         }
      });
   }
}
