/*
 * Hosts one full-screen fragment chosen by the int extra KEY_FRAGMENT of the launching intent.
 * onCreate applies the theme and inflates the container layout. It then either sets up the toolbar
 * and calls loadFragment, or finishes at once when the extra is missing or not positive. The
 * activity also serves as the AppController that hosted fragments cast their activity to, and it
 * turns upgrade requests into a pro purchase.
 */
package com.android.cleaner.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.cleaner.App;
import com.android.cleaner.AppController;
import com.android.cleaner.R;
import com.android.cleaner.boost.BoostFragment;
import com.android.cleaner.clean.CleanFragment;
import com.android.cleaner.main.MainFragment;
import com.android.cleaner.pro.ProHelper;
import com.android.cleaner.utils.UiUtil;
import com.android.taflib.helpers.LocaleContextWrapper;
import com.android.taflib.helpers.LogHelper;

public class FragmentWrapperActivity extends AppCompatActivity implements AppController {

	public static String TAG = "FragmentWrapperActivity";
	/**
	 * Intent extra key; its value selects one of the FRAGMENT_ constants below.
	 */
	public static String KEY_FRAGMENT = "keyFragment";
	/**
	 * Boxed Integer constants; comparing them with the int in loadFragment unboxes them, so ==
	 * compares values.
	 */
	public static Integer FRAGMENT_SETTINGS = 1;
	public static Integer FRAGMENT_ABOUT = 2;
	public static Integer FRAGMENT_CLEAN = 3;
	public static Integer FRAGMENT_BOOST = 4;

	private Context mContext;

	private void setupActionbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setTitle(getResources().getString(R.string.app_name));

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Up navigation behaves exactly like the Back key.
				FragmentWrapperActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context with the language from the settings makes the resources this
		// activity looks up use that locale.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase, App.settings().getLanguage()));
	}

	@Override
	public boolean checkConstraints() {
		// Always reports false and consults no state.
		return false;
	}

	/** Starts the PRO purchase, as MainActivity does. */
	@Override
	public void upgrader() {
		ProHelper.purchasePro(this);
	}

	/**
	 * Picks the fragment by id. For example, 3 gives CleanFragment tagged CleanFragment.TAG, and
	 * any value other than 2, 3 or 4, including FRAGMENT_SETTINGS, gives MainFragment.
	 */
	public void loadFragment(int savedFragment) {

		try {
			Fragment fragment;
			String fragmentTAG;

			if (savedFragment == FRAGMENT_ABOUT) {
				fragment = new AboutFragment();
				fragmentTAG = AboutFragment.TAG;

			} else if (savedFragment == FRAGMENT_CLEAN) {
				fragment = new CleanFragment();
				fragmentTAG = CleanFragment.TAG;

			} else if (savedFragment == FRAGMENT_BOOST) {
				fragment = new BoostFragment();
				fragmentTAG = BoostFragment.TAG;

			} else {
				fragment = new MainFragment();
				fragmentTAG = MainFragment.TAG;

			}

			// A fragment already registered under the same tag is removed in its own transaction
			// first, then the new instance replaces whatever sits in R.id.content. Any exception
			// is only logged, so the caller never sees a failure.
			Fragment fragmentCurrent = getSupportFragmentManager().findFragmentByTag(fragmentTAG);
			if (fragmentCurrent != null) {
				getSupportFragmentManager().beginTransaction().remove(fragmentCurrent).commit();
			}
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.content, fragment, fragmentTAG);
			transaction.commit();

		} catch (Exception e) {
			LogHelper.logx(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the call.
		LogHelper.log(TAG, "onActivityResult");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// The theme is applied before super.onCreate and setContentView, so the views inflated
		// from activity_fragment_wrapper already use it.
		UiUtil.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_wrapper);

		// A missing extra reads as 0; 0 or a negative value closes the activity without showing
		// anything.
		int intentParam = getIntent().getIntExtra(KEY_FRAGMENT, 0);
		if (intentParam > 0) {
			setupActionbar();
			loadFragment(intentParam);

		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHelper.log(TAG, "onDestroy");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
