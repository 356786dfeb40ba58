package com.android.cleaner.backup;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.android.cleaner.App;
import com.android.cleaner.R;
import com.android.cleaner.boost.BoostCustomAppDB;
import com.android.cleaner.boost.BoostExceptionAppDB;
import com.android.cleaner.boost.BoostSettingsHelper;
import com.android.cleaner.clean.CleanExceptionAppDB;
import com.android.cleaner.clean.CleanSettingsHelper;
import com.android.cleaner.db.DbHelper;
import com.android.cleaner.logic.ServerManager;
import com.android.cleaner.prefs.SettingsHelper;
import com.android.taflib.helpers.AppHelper;
import com.android.taflib.helpers.BackupHelper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.MsgHelper;
import com.android.taflib.helpers.StorageHelper;
import com.android.taflib.utils.WorkerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Backs up and restores the "newcleaner" database and three preference sets under one "backup"
 * folder, each on a WorkerFragment with the progress UI shown.
 */
public class BackupUtil {
    private static String KEY_RET = "keyRet";
    private static String TAG_BACKUP = "tagBackup";
    private static String TAG_RESTORE = "tagRestore";
    private static String BACKUP_FOLDER = "backup";

    public static WorkerFragment backup(final Context ctx, FragmentManager fm){
        WorkerFragment workerFragment = new WorkerFragment();
        workerFragment.enableProgressUi(true);
        workerFragment.setTask(new WorkerFragment.Task(){
            @Override
            public Bundle run(WorkerFragment.Worker worker, Bundle args) {
                LogHelper.log("AsyncTaskFragment : run ");

                boolean ret = false;
                try{

                    // The database helper is closed before export so the copied file is not read
                    // while this connection still has it open.
                    App.getDbHelper().close();

                    // The && chain stops at the first failed export, so later preference sets are
                    // not written once an earlier step fails, and the result is false.
                    ret = (BackupHelper.exportDatabase(ctx, BACKUP_FOLDER, DbHelper.DATABASE_NAME)
                            && BackupHelper.exportSharedPreferences(ctx, BACKUP_FOLDER, SettingsHelper.i())
                            && BackupHelper.exportSharedPreferences(ctx, BACKUP_FOLDER, BoostSettingsHelper.i())
                            && BackupHelper.exportSharedPreferences(ctx, BACKUP_FOLDER, CleanSettingsHelper.i()));


                } catch (Exception e) {
                    LogHelper.logx(e);
                }

                // ret stays false when an exception is thrown, so the callback reports failure
                // instead of the task dying.
                Bundle data = new Bundle();
                data.putBoolean(KEY_RET, ret);
                return data;
            }
        });

        workerFragment.setCallback(new WorkerFragment.Callback(){

            public void onProgress(int progress) {

            }

            @Override
            public void onTaskFinished(Bundle data) {
                boolean ret = data.getBoolean(KEY_RET);
                // The path is built on every finish, but it is only shown in the success message.
                String backupFile = getBackupPath(ctx);
                String msg = ctx.getResources().getString(R.string.msg_success_backupCompleted, backupFile);

                if(ret){
                    MsgHelper.toastSlow(ctx, msg);
                }else {
                    MsgHelper.toastSlow(ctx, R.string.msg_error_backupFailed);
                }
            }
        });

        try {
            // If start fails (it answers false), the fragment is stopped and the failure toast is
            // shown here, because the callback will never run.
            if (!workerFragment.start(fm, TAG_BACKUP, null))
                throw new IllegalStateException("backup worker not started");
        }catch (Exception e){
            workerFragment.stop();
            LogHelper.logx(e);
            MsgHelper.toastSlow(ctx, R.string.msg_error_backupFailed);
        }
        return workerFragment;
    }

    /**
     * Returns true only when the database and all three preference files are present; any
     * exception counts as no backup.
     */
    public static boolean checkBackupAvailable(Context ctx){
        boolean ret = false;
        try {

            boolean dbExists = BackupHelper.checkImportDbExists(ctx, BACKUP_FOLDER, DbHelper.DATABASE_NAME);
            boolean prefsExist = BackupHelper.checkImportPrefsExist(ctx, BACKUP_FOLDER, SettingsHelper.i().getName(), BoostSettingsHelper.i().getName(), CleanSettingsHelper.i().getName());
            ret = dbExists && prefsExist;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return ret;
    }

    /**
     * Returns "" if the app name or storage directory can't be resolved, so callers get an empty
     * path instead of an exception.
     */
    public static String getBackupPath(Context ctx){
        String ret = "";
        try {
            String appDirBase = AppHelper.getAppName(ctx);

            File backupDir = StorageHelper.getStorageDir(appDirBase);

            ret = new File(backupDir, BACKUP_FOLDER).getPath();

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return ret;
    }

    public static WorkerFragment restore(final Context ctx, FragmentManager fm, final Runnable onSuccess){
        WorkerFragment workerFragment = new WorkerFragment();
        workerFragment.enableProgressUi(true);
        workerFragment.setTask(new WorkerFragment.Task(){
            @Override
            public Bundle run(WorkerFragment.Worker worker, Bundle args) {
                LogHelper.log("AsyncTaskFragment : run ");

                boolean ret = false;
                try{

                    // The schemas list the tables and columns to take from the backup.
                    BackupHelper.TableSchema tableApps = new BackupHelper.TableSchema(BoostCustomAppDB.TABLE_NAME, BoostCustomAppDB.getColumns());
                    BackupHelper.TableSchema tableTargetApps = new BackupHelper.TableSchema(BoostExceptionAppDB.TABLE_NAME, BoostExceptionAppDB.getColumns());
                    BackupHelper.TableSchema tableExcludedApps = new BackupHelper.TableSchema(CleanExceptionAppDB.TABLE_NAME, CleanExceptionAppDB.getColumns());
                    BackupHelper.TableSchema[] tables = {tableApps, tableTargetApps, tableExcludedApps};
                    // The current connection is closed before importing so the database file can
                    // be replaced underneath it.
                    App.getDbHelper().close();

                    boolean dbRestored = BackupHelper.importDatabase(ctx, BACKUP_FOLDER, DbHelper.DATABASE_NAME, tables);

                    // Reopens through App, then reloads the DbHelper instance, so later
                    // DbHelper.i() calls don't use a handle to the replaced file.
                    App.getDbHelper();
                    DbHelper.reloadInstance();

                    // These keys are kept from the backup, so restoring doesn't overwrite install
                    // state, version, first-run flags or server activation.
                    List<String> excludeList = new ArrayList<>();
                    excludeList.add(SettingsHelper.KEY_PREF_APP_UPGRADED);
                    excludeList.add(SettingsHelper.KEY_PREF_DB_INITIALIZED);
                    excludeList.add(SettingsHelper.KEY_PREF_VERSION_CODE);
                    excludeList.add(SettingsHelper.KEY_PREF_FIRST_TIME);
                    excludeList.add(SettingsHelper.KEY_PREF_UI_FIRST_TIME);
                    excludeList.add(SettingsHelper.KEY_PREF_ACTIVATE_SERVER);

                    // The preference sets are imported only after dbRestored is true, and each one
                    // only if the previous succeeded.
                    ret = (dbRestored
                            && BackupHelper.importSharedPreferences(ctx, BACKUP_FOLDER, SettingsHelper.i(), excludeList)
                            && BackupHelper.importSharedPreferences(ctx, BACKUP_FOLDER, BoostSettingsHelper.i(), null)
                            && BackupHelper.importSharedPreferences(ctx, BACKUP_FOLDER, CleanSettingsHelper.i(), null));


                } catch (Exception e) {
                    LogHelper.logx(e);
                }

                Bundle data = new Bundle();
                data.putBoolean(KEY_RET, ret);
                return data;
            }
        });

        workerFragment.setCallback(new WorkerFragment.Callback(){

            public void onProgress(int progress) {

            }

            @Override
            public void onTaskFinished(Bundle data) {
                boolean ret = data.getBoolean(KEY_RET);
                // The server manager reloads from the database even when the restore failed, since
                // the database may already have been partly replaced.
                ServerManager.reloadDB();
                if(ret){
                    MsgHelper.toastSlow(ctx, R.string.msg_success_restoreCompleted);
                    if(onSuccess != null) {
                        // The success runnable is posted to the UI thread, after the toast, and
                        // only when the whole restore succeeded.
                        AppHelper.postOnUi(ctx, onSuccess);
                    }
                }else {
                    MsgHelper.toastSlow(ctx, R.string.msg_error_restoreFailed);
                }
            }
        });

        try {
            if (!workerFragment.start(fm, TAG_RESTORE, null))
                throw new IllegalStateException("restore worker not started");
        }catch (Exception e){
            workerFragment.stop();
            LogHelper.logx(e);
            MsgHelper.toastSlow(ctx, R.string.msg_error_restoreFailed);
        }
        return workerFragment;
    }
}
