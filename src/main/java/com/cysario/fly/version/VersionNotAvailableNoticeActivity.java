/*
 * Shows the version notice layout with an empty action bar title, and its OK button closes the
 * screen.
 */
package com.cysario.fly.version;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import com.cysario.fly.BaseActivity;
import com.teldebex.e7plife.R;

public class VersionNotAvailableNoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setTitle("");

		setContentView(R.layout.version_notice);
		Button ok = (Button) findViewById(R.id.btn_notice_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
