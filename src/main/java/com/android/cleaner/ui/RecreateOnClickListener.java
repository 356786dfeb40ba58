/*
 * Recreates the activity hosting the referenced AboutFragment when the clicked view fires.
 */
package com.android.cleaner.ui;

import android.view.View;

class RecreateOnClickListener implements View.OnClickListener {
	AboutFragment aboutFragment;

	@Override
	public void onClick(View v) {
		aboutFragment.getActivity().recreate();
	}
}
