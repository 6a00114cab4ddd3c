/*
 * Activity that finishes as soon as it is created and shows nothing.
 */
package com.ellato.sdkblecard;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动后立即关闭的Activity
 */
public class NotificationActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
