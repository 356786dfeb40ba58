/*
 * Builds the About screen. onCreate stores the host activity as both Context and AppController,
 * onCreateView inflates the layout and wires its controls through initView, and onActivityCreated
 * installs the layout's own toolbar as the activity's action bar. Clicks hand off to helpers that
 * open web pages, the store page, an email form or asset-backed web dialogs, or ask the controller
 * to start the upgrade. initView reads mContext, so onCreate must run before onCreateView, which
 * the fragment lifecycle ensures.
 */
package com.android.cleaner.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.cleaner.App;
import com.android.cleaner.AppController;
import com.android.cleaner.R;
import com.android.taflib.helpers.AppHelper;
import com.android.taflib.helpers.FeedbackHelper;
import com.android.taflib.helpers.IntentHelper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.MarketHelper;
import com.android.taflib.helpers.ResHelper;
import com.android.taflib.ui.windows.WebDialog;

public class AboutFragment extends Fragment {

	public static String TAG = "AboutFragment";
	/**
	 * Set in onCreate from getActivity(); it is still null before that, so no view may be wired
	 * earlier.
	 */
	private Context mContext;
	/**
	 * The host activity cast to AppController; a host that does not implement it fails with
	 * ClassCastException in init().
	 */
	private AppController mController;

	private void init() {
		// Without this call onCreateOptionsMenu below is never invoked, and the host's menu items
		// would stay in the toolbar.
		setHasOptionsMenu(true);
		mController = (AppController) getActivity();
	}

	private void initView(View rootView) {
		TextView txtTitle = rootView.findViewById(R.id.app_title);
		Button rateBtn = rootView.findViewById(R.id.rate);
		Button contactUsBtn = rootView.findViewById(R.id.contact_us);
		Button showLegalNoticesBtn = rootView.findViewById(R.id.show_legal_notices);
		TextView tvVersion = rootView.findViewById(R.id.tv_version);
		ImageView iconSocialFacebook = rootView.findViewById(R.id.social_facebook);
		ImageView iconSocialGplus = rootView.findViewById(R.id.social_gplus);
		ImageView iconSocialTwitter = rootView.findViewById(R.id.social_twitter);
		Button btnUpgrade = rootView.findViewById(R.id.upgrade);
		TextView tvDeveloper = rootView.findViewById(R.id.developer);

		Button showContribBtn = rootView.findViewById(R.id.show_contributions);

		setupPrivacySetting(rootView);

		showContribBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showContributions();
			}
		});

		String developer = "Jordan Vale";
		// The developer name is passed as the format argument of uiAbout_developedBy.
		tvDeveloper.setText(mContext.getResources().getString(R.string.uiAbout_developedBy, developer));
		// The version name gets a "v" prefix, so 1.2.0 is shown as "v1.2.0".
		tvVersion.setText("v" + AppHelper.getVersionName(mContext));

		// In the pro build the upgrade button is GONE; the listener below is still attached, but a
		// GONE button cannot be tapped.
		if (App.isPro()) {
			btnUpgrade.setVisibility(View.GONE);
		}

		btnUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mController.upgrader();
			}
		});

		// Each of the three social icons opens its own fixed web address through
		// IntentHelper.openURL.
		iconSocialFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentHelper.openURL(mContext, "www.facebook.com/exampleapps");
			}
		});

		iconSocialGplus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentHelper.openURL(mContext, "plus.google.com/100000000000000000000");
			}
		});

		iconSocialTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentHelper.openURL(mContext, "twitter.com/android");
			}
		});

		rateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MarketHelper.showProductPage(mContext);
			}
		});
		contactUsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens an email form addressed to App.VENDOR_EMAIL, passing the localized app
				// name along.
				FeedbackHelper.showSendEmailView(mContext, App.VENDOR_EMAIL, mContext.getResources().getString(R.string.app_name));
			}
		});
		showLegalNoticesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLegalNotices();
			}
		});

	}

	private void setupPrivacySetting(View view) {
		// Only the visibility is set here: outside the pro build the GDPR button is hidden, and no
		// click listener is attached to it.
		Button btnGDPR = view.findViewById(R.id.gdpr);
		AppController callback = (AppController) getActivity();
		if (!App.isPro()) {
			btnGDPR.setVisibility(View.GONE);
		}
	}

	private void showContributions() {
		String title = ResHelper.getResString(mContext, R.string.uiAbout_action_contributions);
		// Loads contributions.html from the app's assets; the dialog is shown only while the
		// fragment still has an activity.
		WebDialog dialog = new WebDialog(mContext, title, "contributions.html", WebDialog.SRC_TYPE_ASSET);
		if (getActivity() != null) dialog.show(getFragmentManager());
	}

	private void showLegalNotices() {
		String title = ResHelper.getResString(mContext, R.string.uiAbout_action_legalNotices);
		// Same pattern as showContributions, with licenses.html.
		WebDialog dialog = new WebDialog(mContext, title, "licenses.html", WebDialog.SRC_TYPE_ASSET);
		if (getActivity() != null) dialog.show(getFragmentManager());
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned the layout; casting
		// to AppCompatActivity means the host must be one.
		Toolbar toolbar = getView().findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		// The title is set on the toolbar after setSupportActionBar has made it the action bar;
		// the up arrow is then enabled through that action bar.
		toolbar.setTitle(mContext.getResources().getString(R.string.uiAbout_windowTitle));
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.log(TAG, "onCreate");
		mContext = getActivity();
		init();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing removes every item the host activity added, so the About toolbar shows no menu
		// entries.
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		initView(rootView);

		return rootView;
	}

}
