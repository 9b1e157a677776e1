/*
 * Shows the static about screen from its layout and offers a back action.
 */
package com.drasanex.blue.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drasanex.blue.au.R;

/**
 * 关于Activity
 * 
 */
public class SettingAboutActivity extends Activity  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_setting_about);
	}
	
	/**
	 * 返回按钮动作
	 * @param v
	 */
	public void back(View v)
	{
		// Delegates to the standard back handling, which by default closes this screen.
		this.onBackPressed();
	}
	
}
