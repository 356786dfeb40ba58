/*
 * Shows the settings screen over the shared preference file "prefs" and wires up its backup and
 * restore entries. onCreatePreferences prepares that file, builds the screen and creates the
 * storage-permission callbacks. Backup and restore each record a tag; when permission is missing
 * they request it and stop, and the callbacks' Runnable later re-enters the method the tag names.
 * While resumed, the fragment listens for preference changes and copies each into App.settings().
 * It recreates the activity for language or theme changes and starts or stops the server for the
 * notification switch.
 */
package com.android.cleaner.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.cleaner.App;
import com.android.cleaner.R;
import com.android.cleaner.backup.BackupUtil;
import com.android.cleaner.events.RestartAppEvent;
import com.android.cleaner.logic.ServerManager;
import com.android.cleaner.permission.EasyPermissions;
import com.android.cleaner.permission.PermissionCallbacks;
import com.android.cleaner.permission.PermissionUtil;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.MsgHelper;
import com.android.taflib.helpers.ThemeHelper;
import com.android.taflib.helpers.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragmentCompat implements
      SharedPreferences.OnSharedPreferenceChangeListener,
      Preference.OnPreferenceChangeListener,
      Preference.OnPreferenceClickListener {
   public static String TAG = "SettingsFragment";

   private Context mContext;
   /**
    * Created in onCreatePreferences; its tag names the action, backup or restore, that is waiting
    * on the storage permission.
    */
   PermissionCallbacks mStoragePermissionCallbacks;
   String TAG_BACKUP = "backup";

   String TAG_RESTORE = "restore";

   /**
    * Keys whose preference summary is refreshed by onPrefChanged; every other key is only logged
    * there.
    */
   private ArrayList<String> mAutoSummaryPrefs;

   private SharedPreferences mSharedPrefs;

   private void backup() {
      // The tag is set before the check, so if a request is started, the callback knows to come
      // back to backup.
      mStoragePermissionCallbacks.setTag(TAG_BACKUP);
      if (!checkStoragePermissions())
         return;
      BackupUtil.backup(mContext, getFragmentManager());
   }

   private void restore() {
      mStoragePermissionCallbacks.setTag(TAG_RESTORE);
      if (!checkStoragePermissions())
         return;
      // Restore needs saved data first; without it a toast is shown and no dialog appears.
      if (!BackupUtil.checkBackupAvailable(mContext))
         MsgHelper.toastSlow(mContext, R.string.msg_error_backupDataNotFound);
      else {
         // The dialog style is read from the current theme's customDialog attribute.
         int styleResId = ThemeHelper.getResourceId(getActivity(), R.attr.customDialog);
         final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), styleResId);
         builder.setTitle(mContext.getString(R.string.uiSettings_restore_title));
         builder.setMessage(mContext.getString(R.string.msg_info_confirmRestore));
         builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
               BackupUtil.restore(SettingsFragment.this.mContext, SettingsFragment.this.getFragmentManager(),
                     new Runnable() {
                        @Override
                        public void run() {
                           // The sticky event outlives the recreate, so the new activity still
                           // receives it. A restored language or theme has already recreated the
                           // screen through onSharedPreferenceChanged, detaching this fragment.
                           EventBus.getDefault().postSticky(new RestartAppEvent());
                           if (SettingsFragment.this.getActivity() != null)
                              SettingsFragment.this.getActivity().recreate();
                        }
                     });
            }
         });
         // A null listener means No only closes the dialog.
         builder.setNegativeButton(R.string.no, null);
         builder.show();
      }
   }

   /**
    * Returns true when access is already granted. Otherwise it starts the request and returns
    * false, so the caller stops and the action reruns from the callbacks.
    */
   boolean checkStoragePermissions() {
      LogHelper.log(TAG, "checkStoragePermissions");
      if (!PermissionUtil.hasStoragePermissionsGranted()) {
         LogHelper.log(TAG, "hasStoragePermissionsGranted false");
         PermissionUtil.requestStoragePermissions(mContext, mStoragePermissionCallbacks);
         return false;
      } else
         return true;
   }

   /**
    * Requires the host to be an AppCompatActivity with a support action bar.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle
            (getResources().getString(R.string.uiSettings_windowTitle));
      ViewHelper.fixViewGroupRtl(mContext, getView());
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      // mContext is first set here; backup, restore and onPrefChanged use it, so they rely on this
      // method having run.
      mContext = getActivity();
      mSharedPrefs = mContext.getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
      App.settings().exportPrefs(mSharedPrefs);

      // Points the preference widgets at the same file as mSharedPrefs before the XML is inflated,
      // so both read and write one store.
      getPreferenceManager().setSharedPreferencesName(SettingsHelper.SHARED_PREFERENCES_NAME);

      addPreferencesFromResource(R.xml.settings);

      findPreference(SettingsHelper.KEY_PREF_BACKUP).setOnPreferenceClickListener(this);
      findPreference(SettingsHelper.KEY_PREF_RESTORE).setOnPreferenceClickListener(this);

      String msg = mContext.getResources().getString(R.string.permission_storage_request);

      // The Runnable re-enters backup or restore according to the stored tag; any other tag does
      // nothing.
      mStoragePermissionCallbacks = new PermissionCallbacks(this, PermissionUtil.STORAGE_PERMISSIONS,
            55002, msg,
            new Runnable() {
               @Override
               public void run() {
                  if (SettingsFragment.this.mStoragePermissionCallbacks.getTag().equals(TAG_BACKUP))
                     SettingsFragment.this.backup();
                  else if (SettingsFragment.this.mStoragePermissionCallbacks.getTag().equals(TAG_RESTORE))
                     SettingsFragment.this.restore();
               }
            });

      mAutoSummaryPrefs = new ArrayList<>();
      mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_LANGUAGE);
      mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_THEME);

      // Fills in the language and theme summaries once, when the screen is built.
      for (String pref : mAutoSummaryPrefs)
         onPrefChanged(pref);

      onPrefChanged(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
   }

   @Override
   public void onPause() {
      super.onPause();
      // Paired with the registration in onResume, so changes are handled only while the fragment
      // is in the foreground.
      mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
   }

   public void onPrefChanged(String key) {
      LogHelper.log("onPrefChanged : " + key);
      Preference pref = findPreference(key);
      if (mAutoSummaryPrefs.contains(key))
         App.settings().updatePreferenceSummary(mContext, pref, key);
   }

   @Override
   public boolean onPreferenceChange(Preference preference, Object newValue) {
      return false;
   }

   @Override
   public boolean onPreferenceClick(Preference preference) {
      String key = preference.getKey();
      if (key.equals(SettingsHelper.KEY_PREF_BACKUP))
         backup();
      else if (key.equals(SettingsHelper.KEY_PREF_RESTORE))
         restore();
      // Returning false lets the click continue to the preference's default handling.
      return false;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                          @NonNull int[] grantResults) {
      // Results go to EasyPermissions with the storage callbacks, which were made with the same
      // request code.
      EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mStoragePermissionCallbacks);
   }

   @Override
   public void onResume() {
      super.onResume();
      mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      LogHelper.log("onSharedPreferenceChanged : " + key);
      // The value is copied into App.settings() first, because the notification branch below reads
      // it back from there.
      App.settings().importPref(key, sharedPreferences);
      if (key.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
         // A language or theme change posts a sticky restart event and recreates the activity, so
         // the screen is rebuilt with the new setting.
         EventBus.getDefault().postSticky(new RestartAppEvent());
         getActivity().recreate();
      } else if (key.equals(SettingsHelper.KEY_PREF_THEME)) {
         EventBus.getDefault().postSticky(new RestartAppEvent());
         getActivity().recreate();
      } else if (key.equals(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION)) {
         // Switching on activates the server only if it is off and its start conditions hold;
         // switching off deactivates it only if it is on.
         if (App.settings().getShowNotification() && !ServerManager.isActivated()) {
            if (ServerManager.hasStartConditions())
               ServerManager.activate();
         } else if (!App.settings().getShowNotification() && ServerManager.isActivated())
            ServerManager.deactivate();
      }
      onPrefChanged(key);
   }


}
