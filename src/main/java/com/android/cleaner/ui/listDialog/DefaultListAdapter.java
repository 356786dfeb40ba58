/*
 * Binds Entry objects to list rows for the list dialog. Each row is shown either as a header or as
 * an item with a title, two icons and, in selection mode, a checkbox. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag. For item rows it starts a LoadIconTask that asks the
 * entry factory for both icons off the UI thread and sets them when done. Selection state lives on
 * the Entry objects: selectAll, deselectAll and getSelectedEntries walk the adapter's items, and
 * each checkbox writes back into the entry it is tagged with.
 */
package com.android.cleaner.ui.listDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cleaner.R;
import com.android.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DefaultListAdapter extends ArrayAdapter<Entry> {
    /**
     * Shared with the dialog and held weakly. While null, getView starts no icon loads; once the
     * factory is collected, the loads return nothing.
     */
    private WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;
    /**
     * Application context, used only to build a blank placeholder view when the activity is gone.
     */
    private Context mContext;
    /**
     * Only MODE_DISPLAY is tested in getView, so any other value shows the checkbox.
     */
    private int mMode;
    /**
     * Held weakly so the adapter does not keep the activity alive; getView inflates rows through
     * it.
     */
    private WeakReference<Activity> mActivityPtr;
    private int mLayoutId;
    public static int MODE_DISPLAY = 0;
    public static int MODE_SELECTION = 1;


    /**
     * Caches a row's child views so they are looked up once per inflated row. Every row holds both
     * the header group and the item group, and getView shows one and hides the other.
     */
    static class ViewHolder {
        private ViewGroup headerView;
        public TextView headerTitle;
        public ImageView start_icon;
        public ImageView endIcon;
        public TextView title;
        public CheckBox selected;
        private ViewGroup itemView;
    }

    /**
     * Loads one entry's start and end icons in the background. It holds the views and the factory
     * weakly, so a pending task does not keep them alive.
     */
    public static class LoadIconTask extends AsyncTask<Entry, Void, List<Drawable>> {

        public WeakReference<ImageView> mStartIconViewPtr;
        public WeakReference<ImageView> mEndIconViewPtr;
        WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;

        public LoadIconTask(ImageView
                                    startIconView,ImageView endIconView, WeakReference<DefaultListDialog.EntryFactory>
                entryFactoryPtr) {
            // use a WeakReference to ensure the ImageView can be garbage collected

            mStartIconViewPtr = new WeakReference<ImageView>(startIconView );
            mEndIconViewPtr = new WeakReference<ImageView>(endIconView);
            mEntryFactoryPtr = entryFactoryPtr;
        }

        // Build the start and end icons in background.
        @Override
        protected List<Drawable> doInBackground(Entry... params) {
            // If the factory has been collected, returns null so onPostExecute leaves the views
            // untouched.
            DefaultListDialog.EntryFactory factory = mEntryFactoryPtr.get();
            if (factory == null) return null;
            List<Drawable> result = new ArrayList<>();
            if (isCancelled()) return null;
            // Only the first argument is used; getView passes exactly one entry.
            Entry entry = params[0];
            // The start icon goes at index 0 and the end icon at index 1; onPostExecute reads them
            // by these positions.
            result.add(0,factory.buildIcon(entry));
            result.add(1,factory.buildEndIcon(entry));
            return result;
        }

        // Once complete, see if the ImageViews are still around and set the drawables.
        @Override
        protected void onPostExecute(List<Drawable> result) {
            LogHelper.log("onPostExecute");
            // Null means the factory was gone or the task was cancelled before any icon was built.
            if (result == null) return;
            ImageView startView = mStartIconViewPtr.get();
            ImageView endView = mEndIconViewPtr.get();
            // Either view may have been collected while the icons were building, so each is
            // checked on its own.
            if (startView != null) {
                startView.setImageDrawable(result.get(0));
            }
            if (endView != null) {
                endView.setImageDrawable(result.get(1));
            }

        }
    }

    /**
     * Passing -1 as layoutId selects the default row layout; any other value is inflated as given.
     */
    public DefaultListAdapter(Activity activity, int layoutId) {
        super(activity.getApplicationContext(),android.R.layout.simple_list_item_checked);
        mContext=activity.getApplicationContext();
        mActivityPtr = new WeakReference<>(activity);

        // Starts in display mode; setMode must be called before rows are bound to show checkboxes.
        mMode = MODE_DISPLAY;
        if (layoutId != -1) {
            mLayoutId = layoutId;
        } else {
            mLayoutId = R.layout.bean_default_list_dialog_item;
        }
    }



    /**
     * Clears the flag on every entry, then redraws so visible checkboxes follow.
     */
    public void deselectAll() {
        for (int i = 0; i<getCount();i++) {
            getItem(i).setSelected(false);

        }
        notifyDataSetChanged();
    }

    /**
     * Collects the selected entries in adapter order. The list is empty when nothing is selected.
     */
    public ArrayList<Entry> getSelectedEntries() {
        ArrayList<Entry> items = new ArrayList<>();
        for (int i = 0; i<getCount();i++) {
            Entry entry = getItem(i);
            if (entry.getSelected()) {
                items.add(entry);
            }
        }
        return items;
    }






    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        final Activity activity = mActivityPtr.get();
        // When the activity has been collected, returns an empty view instead of inflating a row.
        if (activity == null) {
            return new View(mContext);
        }
        ViewHolder holder;
        // A new row is inflated, its children are looked up once, and the holder is stored as the
        // row's tag for later reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mLayoutId, parent, false);
            holder = new ViewHolder();
            holder.headerView =  convertView.findViewById(R.id.layout_header);

            holder.start_icon = (ImageView) convertView.findViewById(R.id.start_icon);
            holder.endIcon = (ImageView) convertView.findViewById(R.id.end_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.selected = convertView.findViewById(R.id.cb_selected);
            holder.itemView =  convertView.findViewById(R.id.layout_item);
            holder.headerTitle =  convertView.findViewById(R.id.header_title);
            // Installed once per inflated row. It reads the entry from the checkbox tag, which is
            // reset on every bind, so a recycled row updates whichever entry it shows now.
            holder.selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;
                    ((Entry) cb.getTag()).setSelected(cb.isChecked());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();

            // Cancelling stops the earlier task's onPostExecute from running, so icons for the
            // entry this row used to show cannot land on the entry it shows now.
            LoadIconTask oldTask = (LoadIconTask) holder.start_icon.getTag(R.id.start_icon);
            if (oldTask != null ) {
                oldTask.cancel(true);
            }
            holder.start_icon.setTag(R.id.start_icon,null);
        }

        // Get the object whose view we're rendering.
        Entry entry = getItem(position);
        // Header rows only set the header title; icons and the checkbox are left as they are.
        if (entry.getIsHeader()) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.headerTitle.setText(entry.getTitle());
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.headerView.setVisibility(View.GONE);
            if (mEntryFactoryPtr != null) {
                // Blanks the start icon so a recycled row does not show the previous entry's icon
                // while the new one loads.
                holder.start_icon.setImageBitmap(null);
                LoadIconTask task = new LoadIconTask(holder.start_icon, holder.endIcon, mEntryFactoryPtr);
                task.execute(entry);
                // Kept on the start icon so the task can be cancelled when this row is recycled.
                holder.start_icon.setTag(R.id.start_icon,  task);
            }

            holder.title.setText(entry.getTitle());
            if (mMode == MODE_DISPLAY) {
                holder.selected.setVisibility(View.GONE);
            } else {
                // The checkbox tag is pointed at the current entry so the click listener toggles
                // the right one.
                holder.selected.setChecked(entry.getSelected());
                holder.selected.setTag(entry);
                holder.selected.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Marks every entry selected and redraws the rows.
     */
    public void selectAll() {
        for (int i = 0; i<getCount();i++) {
            getItem(i).setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents. A null list leaves the adapter empty.
     */
    public void setData(List<Entry> data) {
        clear();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                this.add(data.get(i));
            }
        }
    }

    /**
     * The dialog passes its own reference here, so both objects see the same factory.
     */
    public void setEntryFactory(WeakReference<DefaultListDialog.EntryFactory> ptr) {
        mEntryFactoryPtr = ptr;
    }

    /**
     * Takes effect for rows bound afterwards; rows already on screen change only when they are
     * redrawn.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

}
