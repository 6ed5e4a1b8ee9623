package com.ralmevel.cloud.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralmevel.cloud.android.internal.DeviceInfo;

import tv.wifilive.app.R;

/**
 * Full-screen splash screen, shown for DELAY ms, which then opens AndroidLauncher and closes
 * itself.
 */
public class SplashActivity extends Activity {

	/** Duration of wait **/
	private final static long DELAY = 3000L;

	private boolean useKeepAliveService = false;

	/** Thread that waits for DELAY and then opens the launcher **/
	private Thread splashThread;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View decorView = getWindow().getDecorView();
		// Tablets are locked to landscape and other devices to portrait; the logo choice below
		// uses the same test.
		if (DeviceInfo.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		} else {
			//portrait orientation for small screen devices
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Immersive mode hides the status and navigation bars without the first touch bringing
		// them back.
		int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
		final ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//load the logo in the splash screen, 
		//use different picture for tablet and phone devices - make them differ in size
		ImageView imageView = (ImageView) findViewById(R.id.logoImageView);
		if (DeviceInfo.isTablet(this)) {
			imageView.setImageResource(R.drawable.splash_img);
		} else{
			imageView.setImageResource(R.drawable.splash_small);
		}

		//after the delay, start the launcher activity and close the splash screen
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					sleep(DELAY);
					Intent cv = new Intent(SplashActivity.this,
							AndroidLauncher.class);
					startActivity(cv);

					//start the keep-alive service if enabled
					if (useKeepAliveService ) {
						Intent i = new Intent(SplashActivity.this, KeepAliveApplicationService.class);
						startService(i);
					}

					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

		t.start();
		splashThread = t;

	}

	@Override
	protected void onDestroy() {
		if (splashThread != null) {
			splashThread.interrupt();
		}
		super.onDestroy();
	}

}
