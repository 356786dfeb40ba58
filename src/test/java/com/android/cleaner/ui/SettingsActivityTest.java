package com.android.cleaner.ui;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.cleaner.App;
import com.android.cleaner.AppTestBase;
import com.android.cleaner.MainActivity;
import com.android.cleaner.R;
import com.android.cleaner.clean.CleanExceptionAppDB;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.logic.AppService;
import com.android.cleaner.permission.PermissionUtil;
import com.android.cleaner.prefs.SettingsFragment;
import com.android.cleaner.prefs.SettingsHelper;
import com.android.cleaner.prefs.ThemeValues;
import com.android.taflib.helpers.ThemeHelper;
import com.android.taflib.utils.WorkerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen as opened from the main screen's settings icon. */
public class SettingsActivityTest extends AppTestBase {
   private ActivityController<MainActivity> main;
   private ActivityController<SettingsActivity> settings;

   /** Starts the app, taps the settings icon and leaves the main screen in the background. */
   private void openSettings() throws Exception {
      main = Robolectric.buildActivity(MainActivity.class).setup();
      main.get().findViewById(R.id.action_settings).performClick();
      Intent intent = shadowOf(main.get()).getNextStartedActivity();
      // The main screen goes to the background as when Settings covers it; tests resume it later
      // to see what changed.
      main.pause().stop();
      settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
      waitFor(() -> true);
   }

   private SettingsFragment fragment() {
      return (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
   }

   private void click(String key) throws Exception {
      fragment().findPreference(key).performClick();
      waitFor(() -> true);
   }

   /** Picks an entry of a list preference in its dialog. */
   private void choose(String key, int index) throws Exception {
      click(key);
      ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
      waitFor(() -> true);
   }

   private static void pressOk() throws Exception {
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      waitFor(() -> true);
   }

   /** The system's answer to the screen's new permission request. */
   private void answerPermissionRequest(int result) throws Exception {
      // The permission request goes out as a start for result; the reply carries one result per
      // permission, all the same here.
      Intent request = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
      shadowOf(settings.get()).receiveResult(request, Activity.RESULT_OK, new Intent(request)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
      waitFor(() -> true);
   }

   private static ShadowApplication app() {
      return shadowOf(RuntimeEnvironment.getApplication());
   }

   private String text(int id) {
      return ((TextView) main.get().findViewById(id)).getText().toString();
   }

   @Test
   public void languageAndThemeRecreateTheScreenAndTheMainScreenFollows() throws Exception {
      openSettings();
      // Index 1 is German, as the translated titles below show.
      choose(SettingsHelper.KEY_PREF_LANGUAGE, 1);
      assertEquals("Einstellungen", settings.get().getSupportActionBar().getTitle());
      assertEquals("Sprache", fragment().findPreference(SettingsHelper.KEY_PREF_LANGUAGE).getTitle());
      // Read before switching themes, so the expected color does not depend on the change.
      int dark = ContextCompat.getColor(context(), R.color.darkTheme_primary);
      choose(SettingsHelper.KEY_PREF_THEME, 1);
      assertEquals(dark, ThemeHelper.getColor(settings.get(), R.attr.colorPrimary));
      assertEquals("Dunkel", fragment().findPreference(SettingsHelper.KEY_PREF_THEME).getSummary());

      // Back on the main screen.
      settings.pause().stop().destroy();
      // The wait between start and resume lets the main screen recreate with the new language and
      // theme.
      main.start();
      waitFor(() -> true);
      main.resume();
      assertEquals("Bereinigen", text(R.id.clean));
      assertEquals("Freier RAM : ", text(R.id.ram_size_label));
      assertEquals(dark, ThemeHelper.getColor(main.get(), R.attr.colorPrimary));
   }

   @Test
   public void notificationSwitchActivatesAndDeactivatesTheService() throws Exception {
      openSettings();
      click(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
      // Without the accessibility service and the overlay permission nothing starts.
      assertNull(app().getNextStartedService());
      // A second click turns the switch off again before the start conditions are granted.
      click(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);

      grantStartConditions();
      click(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
      ServiceController<AppService> service = Robolectric.buildService(AppService.class,
            app().getNextStartedService()).create().startCommand(0, 1);
      Notification notification = shadowOf(service.get()).getLastForegroundNotification();
      assertEquals(3, notification.actions.length);
      assertTrue(App.settings().getServerActivated());

      click(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
      // A second start, with startId 2, tells the service to stop.
      service.withIntent(app().getNextStartedService()).startCommand(0, 2);
      assertTrue(shadowOf(service.get()).isForegroundStopped());
      assertTrue(shadowOf(service.get()).isStoppedBySelf());
      assertFalse(App.settings().getServerActivated());
   }

   @Test
   public void backupAsksForTheStoragePermissionThenWritesTheDatabaseAndThePreferences() throws Exception {
      openSettings();
      click(SettingsHelper.KEY_PREF_BACKUP);
      assertArrayEquals(PermissionUtil.STORAGE_PERMISSIONS,
            shadowOf(settings.get()).getLastRequestedPermission().requestedPermissions);
      // Granted before the answer, so the check that follows the result finds the permission held.
      app().grantPermissions(PermissionUtil.STORAGE_PERMISSIONS);
      answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
      waitFor(() -> ShadowToast.getLatestToast() != null);
      // Backups land in Cleaner/backup under external storage.
      File dir = new File(Environment.getExternalStorageDirectory(), "Cleaner/backup");
      assertEquals("Backup saved to " + dir, ShadowToast.getTextOfLatestToast());
      // The database and three preference files: the main ones, boost and clean.
      for (String name : new String[]{"newcleaner", "prefs.prefs", App.getBoostSettings().getName() + ".prefs",
            App.getCleanSettings().getName() + ".prefs"})
         assertTrue(name, new File(dir, name).isFile());
   }

   @Test
   public void aBackupThatEndsWhileTheScreenIsAwayClosesItsProgressOnReturn() throws Exception {
      app().grantPermissions(PermissionUtil.STORAGE_PERMISSIONS);
      openSettings();
      fragment().findPreference(SettingsHelper.KEY_PREF_BACKUP).performClick();
      // Paused while the backup runs; the toast still shows, and on resume the worker and its
      // progress dialog must be gone.
      settings.pause();
      waitFor(() -> ShadowToast.getLatestToast() != null);
      assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Backup saved to "));
      settings.resume();
      waitFor(() -> settings.get().getSupportFragmentManager().getFragments().stream()
            .noneMatch(f -> f instanceof WorkerFragment || f instanceof WorkerFragment.MyProgressDialog));
   }

   @Test
   public void aDeniedStoragePermissionIsExplainedAndAskedForAgain() throws Exception {
      openSettings();
      for (String permission : PermissionUtil.STORAGE_PERMISSIONS)
         shadowOf(context().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
      click(SettingsHelper.KEY_PREF_BACKUP);
      answerPermissionRequest(PackageManager.PERMISSION_DENIED);
      pressOk();
      app().grantPermissions(PermissionUtil.STORAGE_PERMISSIONS);
      answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
      waitFor(() -> ShadowToast.getLatestToast() != null);
      assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Backup saved to "));
   }

   @Test
   public void restoreBringsBackTheBackedUpValues() throws Exception {
      app().grantPermissions(PermissionUtil.STORAGE_PERMISSIONS);
      CleanExceptionAppDB.add(new AppEntity("com.example.kept"));
      openSettings();
      click(SettingsHelper.KEY_PREF_BACKUP);
      waitFor(() -> ShadowToast.getLatestToast() != null);

      // The theme is changed to dark and the exception deleted after the backup; the restore must
      // bring both back.
      choose(SettingsHelper.KEY_PREF_THEME, 1);
      CleanExceptionAppDB.delete("com.example.kept");
      click(SettingsHelper.KEY_PREF_RESTORE);
      pressOk();
      waitFor(() -> ShadowToast.showedToast("Restore completed."));
      // One more pass lets any later toast arrive, so the next check sees the last one.
      waitFor(() -> true);
      // The last word is the restore's, not a permission prompt.
      assertEquals("Restore completed.", ShadowToast.getTextOfLatestToast());
      assertEquals(ThemeValues.LIGHT, App.settings().getTheme());
      assertTrue(CleanExceptionAppDB.exists("com.example.kept"));
      assertEquals(ContextCompat.getColor(context(), R.color.lightTheme_primary),
            ThemeHelper.getColor(settings.get(), R.attr.colorPrimary));
   }

   @Test
   public void restoreWithoutBackupSaysSo() throws Exception {
      app().grantPermissions(PermissionUtil.STORAGE_PERMISSIONS);
      openSettings();
      click(SettingsHelper.KEY_PREF_RESTORE);
      // No backup was written, so restore reports at once, with no wait.
      assertEquals("No backup found.", ShadowToast.getTextOfLatestToast());
   }
}
