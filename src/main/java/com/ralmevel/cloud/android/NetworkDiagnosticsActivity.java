/*
 * Runs three network checks in sequence each time the screen resumes and shows each outcome under
 * its caption: whether the device has an active network, whether a general web address answers,
 * and whether the video service address answers. The first check is synchronous. The other two run
 * on background threads and report back through a Handler, with what set to 1 for a response and 0
 * otherwise. Each later check starts only from the previous check's success branch, so a failure
 * marks the remaining rows as canceled. The handlers are created on the thread that calls them,
 * here the main thread from onResume, so their results update the views on it.
 */
package com.ralmevel.cloud.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tv.wifilive.app.R;

public class NetworkDiagnosticsActivity extends Activity {

	private ProgressDialog progressDialog;

	/**
	 * Shown in grey for checks skipped because an earlier one failed; passedText is shown in green
	 * for a success.
	 */
	private String canceledText = "CANCELED";
	private String passedText = "PASSED";

	private TextView caption1;
	private TextView caption2;
	private TextView caption3;

	private TextView result1;
	private TextView result2;
	private TextView result3;

	private ProgressBar progress1;
	private ProgressBar progress2;
	private ProgressBar progress3;

	/**
	 * Expects a message whose data bundle holds a Bitmap under the key bitmap, shows it in
	 * imageView, then dismisses progressDialog, which must already be set when such a message
	 * arrives.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// showing received image
			ImageView img = (ImageView) findViewById(R.id.imageView);

			Bundle b = msg.getData();
			Bitmap bmp = b.getParcelable("bitmap");
			img.setImageBitmap(bmp);

			// hiding the progress dialog
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.network_diagnostics);
		
		caption1 = (TextView) findViewById(R.id.caption1);
		caption2 = (TextView) findViewById(R.id.caption2);
		caption3 = (TextView) findViewById(R.id.caption3);
		

		result1 = (TextView) findViewById(R.id.result_text1);
		result2 = (TextView) findViewById(R.id.result_text2);
		result3 = (TextView) findViewById(R.id.result_text3);
		

		progress1 = (ProgressBar) findViewById(R.id.waitProgressBar1);
		progress2 = (ProgressBar) findViewById(R.id.waitProgressBar2);
		progress3 = (ProgressBar) findViewById(R.id.waitProgressBar3);


		// Captions are set once; later only the result texts and spinners change.
		caption1.setText("Testing network connection...");
		caption2.setText("Testing internet connection...");
		caption3.setText("Testing video service availability...");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so returning to the screen repeats all three checks from the
		// start.
		runChecking();
	}


	/**
	 * Resets all three rows to the waiting state, with the result hidden and the spinner shown,
	 * before the first check reads ConnectivityManager on the calling thread.
	 */
	void runChecking() {
		result1.setVisibility(View.INVISIBLE);
		result2.setVisibility(View.INVISIBLE);
		result3.setVisibility(View.INVISIBLE);

		progress1.setVisibility(View.VISIBLE);
		progress2.setVisibility(View.VISIBLE);
		progress3.setVisibility(View.VISIBLE);

		// With no network, both later checks are marked canceled and no thread is started.
		if (!checkNetworkConenction()) {
			result1.setText("Device is not connected to network, please check WiFi or Ethernet settings");
			result1.setTextColor(Color.RED);
			result1.setVisibility(View.VISIBLE);
			progress1.setVisibility(View.INVISIBLE);

			
			result2.setText(canceledText);
			result2.setVisibility(View.VISIBLE);
			result2.setTextColor(Color.GRAY);
			progress2.setVisibility(View.INVISIBLE);

			
			result3.setText(canceledText);
			result3.setVisibility(View.VISIBLE);
			result3.setTextColor(Color.GRAY);
			progress3.setVisibility(View.INVISIBLE);

		} else {
			result1.setText(passedText);
			result1.setVisibility(View.VISIBLE);
			result1.setTextColor(Color.GREEN);
			progress1.setVisibility(View.INVISIBLE);
			
			// Only starts the second check; its result and the third check follow asynchronously.
			runCheckingSimpleInternetConnection();
		}
	}

	void runCheckingSimpleInternetConnection() {

		// Created on the thread that calls this method, so handleMessage runs on that thread's
		// looper and can touch the views when that thread is the main thread.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// runCheckingInternetConnection sends 1 only when the request finished without
				// throwing; 0 covers errors, timeouts and interruption alike.
				if (msg.what != 1) { //code if not connected
					
					result2.setText("Device is not connected to Internet, please check your network connectivity");
					result2.setVisibility(View.VISIBLE);
					result2.setTextColor(Color.RED);
					progress2.setVisibility(View.INVISIBLE);

					
					result3.setText(canceledText);
					result3.setVisibility(View.VISIBLE);
					result3.setTextColor(Color.GRAY);
					progress3.setVisibility(View.INVISIBLE);

				} else { //code if connected
					result2.setText(passedText);
					result2.setVisibility(View.VISIBLE);
					result2.setTextColor(Color.GREEN);
					progress2.setVisibility(View.INVISIBLE);
					
					// The third check is started only from here.
					runCheckingVideoServiceConnection();
				}
			}

		};

		runCheckingInternetConnection(h, "http://m.google.com");			
	}

	
	void runCheckingVideoServiceConnection() {

		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 1) { //code if not connected

					result3.setText("The connection to video service is lost, please check your network connectivity");
					result3.setVisibility(View.VISIBLE);
					result3.setTextColor(Color.RED);
					progress3.setVisibility(View.INVISIBLE);
					

				} else { //code if connected
					
					result3.setText(passedText);
					result3.setVisibility(View.VISIBLE);
					result3.setTextColor(Color.GREEN);
					progress3.setVisibility(View.INVISIBLE);
				}
			}
		};

		runCheckingInternetConnection(h, "https://discovery.streaming-service.example");			
	}
	
	
	
	/**
	 * Uses two threads. The inner one performs a blocking GET and sets responded if execute
	 * returns without throwing, whatever the HTTP status. The outer one polls that flag and sends
	 * exactly one empty message, 1 or 0, to handler. The response body is never read.
	 */
	void runCheckingInternetConnection(final Handler handler, final String urlString){
		new Thread() {
			// volatile so the polling thread sees the write made by the request thread.
			private volatile boolean responded = false;

			@Override
			public void run() {

				// connect to urlString in a separate thread
				new Thread() {
					public void run() {
						HttpGet requestForTest;

						requestForTest = new HttpGet(urlString);

						DefaultHttpClient client = new DefaultHttpClient();
						try {
							client.execute(requestForTest);
							responded = true;
						} catch (Exception e) {
						} finally {
							// Releases the client's connections whether execute succeeded or
							// threw.
							client.getConnectionManager().shutdown();
						}

					}
				}.start();
				// wait for a response until the timeout, then report the result
				try {
					int waited = 0;
					// Polls every 100 ms, so with timeout 30000 the loop gives up after 300 polls,
					// about 30 seconds. waited grows only while no response has arrived, so a
					// reply during a sleep ends the loop at the next check.
					while (!responded && (waited < timeout)) {
						sleep(100);
						if (!responded) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Runs even if the sleep is interrupted, so the handler always gets an answer;
					// an interrupted wait reports 0 unless the flag was already set.
					if (!responded) {

						handler.sendEmptyMessage(0);
					} else {

						handler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}
	
	
	/**
	 * Milliseconds the polling thread waits for a response; the loop reads it on each pass.
	 */
	int timeout = 30000;

	/**
	 * Returns true only when an active network exists and is connected or connecting; a null
	 * active network gives false.
	 */
	private boolean checkNetworkConenction() {
		ConnectivityManager connec = (ConnectivityManager) getBaseContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean result = false;

		NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
		if (activeNetwork != null) {
			result = activeNetwork.isConnectedOrConnecting();
		}		
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);

	}

}
