package com.android.cleaner.boost;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the apps a boost would close: icon and label.
 */
public class RunningAppsAdapter extends RecyclerView.Adapter<TargetAppsAdapter.ViewHolder> {
   private final Activity mActivity;
   private final Handler mUiHandler = new Handler(Looper.getMainLooper());
   /**
    * Replaced only on the UI thread, through setData.
    */
   private List<String> mApps = new ArrayList<>();

   public RunningAppsAdapter(Activity activity) {
      mActivity = activity;
   }

   /** May be called off the UI thread: the list is swapped on it. */
   public void setData(final List<String> packages) {
      mUiHandler.post(new Runnable() {
         @Override
         public void run() {
            // The list is held as given, not copied.
            mApps = packages;
            notifyDataSetChanged();
         }
      });
   }

   @Override
   public TargetAppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      TargetAppsAdapter.ViewHolder holder = new TargetAppsAdapter.ViewHolder(mActivity, parent);
      // Shares TargetAppsAdapter's row but hides its remove button, because this list cannot be
      // edited.
      holder.remove.setVisibility(View.GONE);
      return holder;
   }

   @Override
   public void onBindViewHolder(TargetAppsAdapter.ViewHolder holder, int position) {
      String pkg = mApps.get(position);
      holder.icon.setImageDrawable(PackageHelper.getAppIcon(mActivity, pkg));
      holder.label.setText(PackageHelper.getAppLabel(mActivity, pkg));
   }

   @Override
   public int getItemCount() {
      return mApps.size();
   }
}
