/*
 * Shows either the privacy policy or the terms of service, chosen by the integer extra
 * "anywhere_door". When that code maps to Self, the screen was opened through a data URI, and the
 * choice comes from its "type" query parameter instead.
 */
package com.cysario.fly.compatibility.login;

import android.os.Bundle;
import android.widget.TextView;

import com.teldebex.e7plife.R;
import com.teldebex.e7plife.UranusEnum.AnywhereDoor;
import com.teldebex.e7plife.activity.GenerationActivity;

public class RegistPrivateActivity extends GenerationActivity {

	AnywhereDoor anywhereDoor;
	TextView contentText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_private);

		anywhereDoor = AnywhereDoor.getKey(getIntent().getIntExtra("anywhere_door", -1));

		// A missing or unparsable type calls finish(), but onCreate does not return early, so
		// `bindViews` and `showContent` still run; any other code leaves the text unset.
		if (anywhereDoor.equals(AnywhereDoor.Self)) {
			try {
				String value = getIntent().getData().getQueryParameter("type");
				if (value.equals("")) {
					finish();
				} else {
					anywhereDoor = AnywhereDoor.getKey(Integer.valueOf(value));
				}
			} catch (Exception e) {
				finish();
			}
		}
		
		bindViews();
		showContent();
	}

	/**
	 * 從layout對映View元件
	 */
	private void bindViews() {
		contentText = (TextView) findViewById(R.id.txt_regist_private_context);
	}
	
	// 顯示隱私權或會員服務條款內容
	private void showContent() {

		switch (anywhereDoor) {
		// 隱私權聲明
		case RegistPrivate:
			contentText.setText(getResources().getString(R.string.privacy_policy));
			break;
		// 會員服務條款
		case RegistService:
			contentText.setText(getResources().getString(R.string.terms_of_service));
			break;
		default:
			break;
		}
	}

}
