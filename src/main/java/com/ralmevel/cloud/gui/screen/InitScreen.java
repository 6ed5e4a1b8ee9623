/*
 * Runs the startup requests through an InitRequestManager and moves to the main screen once they
 * finish without error. Errors are logged and shown in a connection error dialog whose three
 * buttons each clear the guard flag and call prepare again, after first running network
 * diagnostics or opening network settings for the neutral and negative buttons.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.ralmevel.api.ApiFacade;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.StatusBarActor;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.InitRequestManager;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class InitScreen extends BaseScreen {
	private static final String TAG = InitScreen.class.getSimpleName();
	private static final String LOG_TAG = InitScreen.class.getSimpleName();

	private final InitRequestManager requestManager = new InitRequestManager(RalmevelApp.getDataManager(), ApiFacade.api());
	/**
	 * Set while an error dialog is pending so further errors during that time only log and open no
	 * second dialog.
	 */
	private boolean ignoreNetworkErrors = false;

	private final InitRequestManager.InitRequestListener initRequestListener = new InitRequestManager.InitRequestListener() {

		@Override
		public void initCompleted(boolean hasError) {
			// Only a run without error unregisters and leaves the screen; errors are handled in
			// initError.
			if (!hasError) {
				requestManager.unregister();
				showMainFragment();
			}
		}

		@Override
		public void initData(int id) {
			GdxUtils.log(LOG_TAG, String.valueOf(id));
		}

		@Override
		public void initError(final int id, final Exception error) {
			GdxUtils.error(TAG, "id: " + String.valueOf(id) + " exception: " + error);
			showError(requestManager, id, error);
		}
	};

	public InitScreen() {
		super();
		init();
	}

	public void init() {
		// Retry is turned off on the manager; repeats come from the dialog buttons calling
		// prepare.
		requestManager.setAllowRetry(false);
		requestManager.prepare(initRequestListener);
	}

	private void showError(final InitRequestManager requestManager, int id, Exception error) {
		GdxUtils.error(TAG, "showError exception: " + error);

		if (!ignoreNetworkErrors) {
			ignoreNetworkErrors = true;

			// The dialog is opened from a posted runnable; the flag is set beforehand, so errors
			// arriving before it shows are also ignored.
			GdxUtils.postRunnable(new Runnable() {
				@Override
				public void run() {
					String title = tr("connection_error", "title");

					String msg = tr("connection_error", "msg");

					String settings = tr("connection_error", "settings");

					String retry = tr("connection_error", "retry");

					String diagnostic = tr("connection_error", "diagnostic");


					RalmevelApp.getInstance().showMessage(title, msg, retry, diagnostic, settings, new RalmevelApp.MessageBox.Listener() {
						@Override
						public void positiveTapped() {
							ignoreNetworkErrors = false;
							requestManager.prepare(initRequestListener);
						}

						@Override
						public void neutralTapped() {
							ignoreNetworkErrors = false;
							RalmevelApp.getInstance().runNetworkDiagnostic();
							requestManager.prepare(initRequestListener);
						}

						@Override
						public void negativeTapped() {
							ignoreNetworkErrors = false;
							RalmevelApp.getInstance().showOsSettings(RalmevelApp.GoOsSettings.Options.networkSettingsOption);
							requestManager.prepare(initRequestListener);
						}
					});
				}
			});
		}
	}

	public void showNoConnection() {
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				AbstractScreen.getKernel().clearBackStack();
				AbstractScreen.getKernel().showScreen(NoConnectionScreen.class, true);
			}
		});
	}

	private void showMainFragment() {
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				//init status bar

				StatusBarActor actor = RalmevelApp.getInstance().getStatusBar();
				// The status bar may be null; its header is reset only when present.
				if (actor != null) {
					actor.resetHeader();
				}

				// The back stack is cleared before showing MainScreen, so back cannot return to
				// this screen.
				AbstractScreen.getKernel().clearBackStack();

				AbstractScreen.getKernel().showScreen(MainScreen.class, true);
			}
		});
	}
}
