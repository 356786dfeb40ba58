package com.android.cleaner.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.android.cleaner.App;
import com.android.cleaner.prefs.SettingsFragment;
import com.android.cleaner.utils.UiUtil;
import com.android.taflib.helpers.LocaleContextWrapper;

/**
 * The settings screen: SettingsFragment under the support action bar, in the chosen settings
 * theme and language.
 */
public class SettingsActivity extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		// The language is applied here so that every resource of the activity uses the chosen
		// locale from the start.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase, App.settings().getLanguage()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the views are built in this theme.
		UiUtil.applySettingsTheme(this);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// On recreation the restored fragment is kept. Replacing it would drop its restored state.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment(), SettingsFragment.TAG).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
