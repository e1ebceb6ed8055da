/*
 * Starts MainCleanActivity and finishes itself at once, so it shows no screen of its own, and
 * initViews has nothing to set up.
 */
package com.vellelix.cleanmyphone.activity;

import android.content.Intent;
import android.os.Bundle;

import com.vellelix.cleanmyphone.MainCleanActivity;
import com.vellelix.cleanmyphone.base.BaseActivity;

public class MainHelper extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent it = new Intent(MainHelper.this, MainCleanActivity.class);
		startActivity(it);
		finish();
	}
	
	@Override
	public void initViews() {
		
	}

}
