/*
 * Shows a dialog fragment whose content is the welcome_fragment layout, inflated with attachToRoot
 * false so the framework, not the inflater, adds it to the container.
 */
package com.cysario.fly.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.teldebex.e7plife.R;

public class WelcomeFragment extends SherlockDialogFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.welcome_fragment, container, false);
	}
}
