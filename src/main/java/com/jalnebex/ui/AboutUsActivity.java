/*
 * Static screen that only shows the about_us layout and keeps no state.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
	}
}
