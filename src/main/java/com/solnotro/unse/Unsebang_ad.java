/*
 * Shows the unsebang_ad layout full-screen without a title bar, and closes with a fade when the
 * close image is tapped or Back is pressed.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.androidquery.AQuery;
import com.solnotro.unse.util.Common;

public class Unsebang_ad extends Activity {
	AQuery aq;
	Common common;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		common = new Common(this);
		
		aq = new AQuery(this);
		
		setContentView(R.layout.unsebang_ad);
		
		// The close image goes through onBackPressed so that both exits share the fade.
		aq.id(R.id.ivSn_btn_close).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}

	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
}
