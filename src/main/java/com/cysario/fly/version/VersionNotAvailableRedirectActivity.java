/*
 * Shows the version redirect layout, whose button opens a fixed web address in a viewer app, while
 * the back key is ignored so the user cannot go back from this screen.
 */
package com.cysario.fly.version;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import com.cysario.fly.BaseActivity;
import com.teldebex.e7plife.R;

public class VersionNotAvailableRedirectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setTitle("");

		setContentView(R.layout.version_redirect);
		
		Button ok = (Button) findViewById(R.id.btn_goto_rwd);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.store.example" ; 
				Uri uri = Uri.parse(url);     
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				// When no app can handle the address, the exception is caught and the screen stays
				// as it is.
				try{
			        startActivity(intent); 
				}catch(android.content.ActivityNotFoundException e){
				}	
			}
		});
	}
	
    /**
     * Back is consumed, so the user can only leave by the button or by switching away.
     */
    @Override  
    public void onBackPressed() {
        //do nothing.  
    }
}
