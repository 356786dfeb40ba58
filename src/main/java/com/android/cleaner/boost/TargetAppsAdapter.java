package com.android.cleaner.boost;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.cleaner.App;
import com.android.cleaner.R;
import com.android.cleaner.events.CustomListChangedEvent;
import com.android.cleaner.events.ExceptionListChangedEvent;
import com.android.cleaner.model.TargetAppEntry;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Rows of an app list: icon, label and a button that takes the app off the list (the boost's
 * target list here; CleanFragment overrides remove for its exceptions).
 */
public class TargetAppsAdapter extends RecyclerView.Adapter<TargetAppsAdapter.ViewHolder> {

   /** A row of app_list_item; the running-apps list shares it, without the remove button. */
   static class ViewHolder extends RecyclerView.ViewHolder {
      final ImageView icon;
      final TextView label;
      final ImageButton remove;

      ViewHolder(Activity activity, ViewGroup parent) {
         super(activity.getLayoutInflater().inflate(R.layout.app_list_item, parent, false));
         icon = itemView.findViewById(R.id.start_icon);
         label = itemView.findViewById(R.id.tv_title);
         remove = itemView.findViewById(R.id.remove);
      }
   }

   private final Activity mActivity;
   private List<TargetAppEntry> mData = new ArrayList<>();

   public TargetAppsAdapter(Activity activity) {
      mActivity = activity;
   }

   /** Null empties the list. */
   public void setData(List<TargetAppEntry> data) {
      // Any non-null list is held as given, not copied.
      mData = data != null ? data : new ArrayList<TargetAppEntry>();
      notifyDataSetChanged();
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ViewHolder(mActivity, parent);
   }

   @Override
   public void onBindViewHolder(ViewHolder holder, int position) {
      final TargetAppEntry entry = mData.get(position);
      holder.icon.setImageDrawable(entry.getIcon());
      holder.label.setText(entry.getLabel());
      // Set again on every bind: rows are recycled, and an old listener would remove the app the
      // row showed before.
      holder.remove.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            remove(entry);
         }
      });
   }

   @Override
   public int getItemCount() {
      return mData.size();
   }

   /**
    * Deletes the app from the list the close-all setting selects and posts that list's change,
    * which makes BoostFragment reload.
    */
   protected void remove(TargetAppEntry entry) {
      // The setting is read at click time, so it must still match the list on screen.
      // TargetAppsLoader chooses its list from the same setting.
      if (App.getBoostSettings().getCloseAll()) {
         BoostExceptionAppDB.delete(entry.getPackage());
         // The list is not refreshed here; the posted event drives the reload.
         EventBus.getDefault().post(new ExceptionListChangedEvent());
      } else {
         BoostCustomAppDB.delete(entry.getPackage());
         EventBus.getDefault().post(new CustomListChangedEvent());
      }
   }
}
