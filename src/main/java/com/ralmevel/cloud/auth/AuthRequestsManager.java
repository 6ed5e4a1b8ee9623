/*
 * Sends login and device-token requests through ApiFacade and reacts to their replies, which
 * arrive as NotificationMessage objects through Observer.update. Each request is tagged with this
 * instance, and update routes tagged replies by query id to a handler that stores the result in
 * the data manager and starts the next request. The main login chain runs startLoginProcess,
 * requestPrimarySsoKey, handlePrimarySSOKey, requestPrimaryDeviceToken, handlePrimaryDeviceToken,
 * requestPrimaryUserToken and then handleUserToken, which ends in loginProcessCompleted.
 * mListener, mLogin, mPassword and primarySSO carry state between these steps, so a second
 * startLoginProcess overwrites them partway through a running login.
 */
package com.ralmevel.cloud.auth;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.CloudOperator;
import com.galleza.ralmevel.api.entity.SsoKey;
import com.galleza.ralmevel.api.entity.Token;
import com.galleza.ralmevel.api.impl.errors.OperatorAmbiguityError;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.app.AppInfo;
import com.ralmevel.cloud.datamanager.DataManager;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.screen.BaseScreen;
import com.ralmevel.cloud.gui.screen.ChooseOperatorScreen;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class AuthRequestsManager implements Observer {
	private static final String LOG_TAG = "AuthRequestsManager";
	private static final String TAG = AuthRequestsManager.class.getSimpleName();
	private ApiFacade mApiAccessor;
	private DataManager mDataManager;
	private AuthRequestsListener mListener;

	/**
	 * Only startLoginProcess sets this, and loginProcessCompleted clears it; while it is set, a
	 * reply routed to handleDeviceToken goes on to requestSsoKey.
	 */
	private boolean mIsAuthorization = false;

	private String mLogin;
	private String mPassword;
	/**
	 * Holds the value from the primary SSO reply until the primary device token arrives, and
	 * requestPrimaryUserToken then sends it.
	 */
	private String primarySSO = null;

	public AuthRequestsManager(ApiFacade aApi, DataManager aDataManager) {
		this.mApiAccessor = aApi;
		this.mDataManager = aDataManager;

		// Registration happens at construction; call unregisterApi to stop receiving replies for
		// this instance.
		registerApi();
	}

	public void startLoginProcess(AuthRequestsListener aListener, String aLogin, String aPassword) {
		mListener = aListener;
		mLogin = aLogin;
		mPassword = aPassword;
		mIsAuthorization = true;

		requestPrimarySsoKey(aLogin, aPassword);
	}

	private void loginProcessCompleted() {
		GdxUtils.log(LOG_TAG, "Auth process completed!");
		if (mListener != null) {
			mListener.loginProcessCompleted();
		}

		// The flag is cleared after the callback, so a login started from inside
		// loginProcessCompleted runs with the flag false.
		mIsAuthorization = false;
	}

	public void registerApi() {
		mApiAccessor.register(this);
	}

	public void unregisterApi() {
		mApiAccessor.unregister(this);
	}

	private void requestSsoKey(String aLogin, String aPassword) {
		if (!StringUtils.isEmpty(aLogin) && !StringUtils.isEmpty(aPassword)) {

			mApiAccessor.lighthouseRequest(new Query.QueryBuilder().id(8192)
					.url("https://discovery.cloud-service.example").path("cloud/ssoauth/cloud:user@mail.example")
					.path("/1/subscriber/auth").method(2).bodyParam("username", aLogin)
					.bodyParam("password", aPassword).bodyParam("ev", 2L).tag(this), SsoKey.Parser.class);

		} else {
			GdxUtils.error(LOG_TAG, "Empty phone or pass");
		}
	}

	private void requestUserToken(String aSsoKey) {
		Query.QueryBuilder query = ApiQuery.getUserToken(aSsoKey);
		query.tag(this);
		mApiAccessor.lighthouseRequest(query, Token.class);
	}

	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof NotificationMessage) {
			NotificationMessage msg = (NotificationMessage) arg;
			// Messages with no query still pass this filter, but only failures act on them; a
			// success without a query is ignored because the handlers switch on query.id.
			if (msg.query == null || msg.query.tag == this) {
				if (msg.successful) {
					if (msg.query != null) {
						handleResponse(msg);
					}
				} else {
					handleError(msg);
				}
			}
		}
	}

	private void handleResponse(NotificationMessage arg) {
		NotificationMessage msg = arg;
		// The cast for each id must match the response class its request was sent with, otherwise
		// a ClassCastException is thrown; ids not listed here are ignored.
		switch (msg.query.id) {
		case 8192:
			handleSSOKey(((SsoKey.Parser) msg.response).subscriber);
			break;
		case 8449:
			handleUserToken((Token) msg.response);
			break;
		case 4098:
			handleDeviceToken((Token) msg.response);
			break;
		case 8193:
			handlePrimarySSOKey((SsoKey.NewAuthResult) msg.response);
			break;
		case 4356:
			handlePrimaryDeviceToken((Token) msg.response);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the sso value from the requestSsoKey reply on to requestUserToken.
	 */
	private void handleSSOKey(SsoKey response) {
		requestUserToken(response.sso);
	}

	private void handleUserToken(Token response) {
		GdxUtils.log(TAG, "receiver user token");

		// The last argument is true here, while both device-token handlers pass false.
		RalmevelApp.getDataManager().setToken(response.token, mLogin, response.expires, true);
		ApiFacade.instance().setToken(response.token);
		loginProcessCompleted();
	}

	private void handleDeviceToken(Token response) {
		GdxUtils.log(TAG, "receiver device token");
		RalmevelApp.getDataManager().setToken(response.token, mLogin, response.expires, false);
		ApiFacade.instance().setToken(response.token);

		if (mListener != null) {
			mListener.deviceTokenCompleted();
		}

		// The login continues to requestSsoKey only when mIsAuthorization is set; otherwise this
		// handler only stores the token and notifies the listener.
		if (mIsAuthorization) {
			requestSsoKey(mLogin, mPassword);
		}
	}

	private void requestPrimarySsoKey(String aLogin, String aPassword) {
		if (!StringUtils.isEmpty(aLogin) && !StringUtils.isEmpty(aPassword)) {
			CloudOperator currentOperator;
			if ("".equals("")) {
				currentOperator = RalmevelApp.getDataManager().getCloudOperator();
			} else {
				currentOperator = new CloudOperator();
				currentOperator.ext_id = "";
			}
			// A stored operator with a non-empty ext_id selects the request that names that
			// operator; otherwise the request carries ev instead.
			if (currentOperator != null && currentOperator.ext_id != null
					&& !currentOperator.ext_id.equals("")) {
				mApiAccessor.lighthouseRequest(
						new Query.QueryBuilder()
								.id(8193)
								.url("https://discovery.cloud-service.example")
								.path("/cloud/auth.v2/1/subscriber/auth")
								.method(2)
								.bodyParam("username", aLogin)
								.bodyParam("password", aPassword)
								.bodyParam("operator_ext_id", currentOperator.ext_id)
								.tag(this), SsoKey.NewAuthResult.class);
			} else {
				mApiAccessor.lighthouseRequest(
						new Query.QueryBuilder()
								.id(8193)
								.url("https://discovery.cloud-service.example")
								.path("/cloud/auth.v2/1/subscriber/auth")
								.method(2)
								.bodyParam("username", aLogin)
								.bodyParam("password", aPassword)
								.bodyParam("ev", 2L)
								.tag(this), SsoKey.NewAuthResult.class);
			}
		} else {
			// The listener gets no callback here, so a caller that passes an empty login or
			// password never receives a result.
			GdxUtils.error(LOG_TAG, "Empty phone or pass");
		}
	}

	/**
	 * Uses id 8449, so the reply goes to handleUserToken and finishes the login.
	 */
	private void requestPrimaryUserToken(String aSsoKey) {
		mApiAccessor.lighthouseRequest(
				new Query.QueryBuilder()
						.url("https://discovery.cloud-service.example")
						.path("/token/subscriber_device/by_sso")
						.id(8449)
						.method(1)
						.urlParam("sso_system", "cloud.v2")
						.urlParam("sso_key", aSsoKey)
						.tag(this), Token.class);
	}

	public void requestPrimaryDeviceToken(AuthRequestsListener aListener) {
		mListener = aListener;
		// Converts milliseconds to whole seconds, for example 12,345,678 ms becomes 12,345.
		long timestamp = System.currentTimeMillis() / 1000;
		Query.QueryBuilder query = ApiQuery.getPrimaryDeviceToken(AppInfo.shared.deviceId, timestamp, getClientId(),
				AppInfo.shared.deviceModel, AppInfo.shared.appName, AppInfo.shared.appVersion,
				AppInfo.shared.deviceOS, AppInfo.shared.deviceOSVersion, AppInfo.shared.hasHDMI,
				AppInfo.shared.hasHDCP, AppInfo.shared.deviceIsSTB);

		mApiAccessor.lighthouseRequest(query.tag(this), Token.class);
	}

	private void handlePrimaryDeviceToken(Token response) {
		GdxUtils.log(TAG, "receiver primary device token");
		RalmevelApp.getDataManager().setToken(response.token, mLogin, response.expires, false);
		ApiFacade.instance().setToken(response.token);

		// primarySSO must already be set by handlePrimarySSOKey; if this reply follows a direct
		// call to requestPrimaryDeviceToken, the value may still be null or left over from an
		// earlier login.
		requestPrimaryUserToken(primarySSO);
	}

	private void handlePrimarySSOKey(SsoKey.NewAuthResult response) {
		// Only the first operator is stored and saved. An empty or missing list ends the flow
		// with a failure reported to the listener.
		if (response.subscriber != null && response.subscriber.operators != null
				&& response.subscriber.operators.size() != 0) {
			CloudOperator operator = response.subscriber.operators.get(0);
			RalmevelApp.getDataManager().setCloudOperator(operator);
			RalmevelApp.getDataManager().saveSettings();

			primarySSO = response.sso;
			// Passing mListener keeps the same listener for the rest of the chain.
			requestPrimaryDeviceToken(mListener);
		} else if (mListener != null) {
			mListener.loginProcessFailed(new Exception("No operators in auth response"));
		}
	}

	private void showOperatorsGroup(final CloudOperator.OperatorsList operators) {
		@SuppressWarnings("unused")
		BaseScreen currentScreen = (BaseScreen) RalmevelApp.getInstance().getScreen();

		// The chooser screen is shown first and then fetched, so it can receive the candidate
		// list.
		AbstractScreen.getKernel().showScreen(ChooseOperatorScreen.class, false);
		ChooseOperatorScreen loginScreen = AbstractScreen.getKernel().getScreen(ChooseOperatorScreen.class);

		loginScreen.init(operators);

	}

	private void handleError(NotificationMessage arg) {
		final NotificationMessage msg = arg;
		final Exception error = msg.error;

		// Operator ambiguity opens the chooser instead of failing, so mListener is not told about
		// this error.
		if (msg.error instanceof OperatorAmbiguityError) {
			final OperatorAmbiguityError opError = (OperatorAmbiguityError) msg.error;
			GdxUtils.postRunnable(new Runnable() {
				@Override
				public void run() {
					showOperatorsGroup(opError.getCandidates());
				}
			});
		} else {
			// Only an invalid credentials reply to the primary SSO request clears the stored
			// operator; once the data manager reports no operator, the next attempt sends the
			// variant without operator_ext_id.
			if (msg.query != null && msg.query.id == 8193
					&& msg.error.getMessage() != null
					&& msg.error.getMessage().equals("invalid credentials")) {
				RalmevelApp.getDataManager().setCloudOperator(null);
			}
			if (mListener != null) {
				mListener.loginProcessFailed(error);
			}
		}
	}

	private String getClientId() {
		String currentClientID;
		if ("".equals("")) {
			currentClientID = RalmevelApp.getDataManager().getCloudOperator().getCurrentClientID();
		} else if (Gdx.app.getType() == Application.ApplicationType.Android) {
			currentClientID = "cloud:user@mail.example_android_device";
		} else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			currentClientID = "cloud:user@mail.example_ios_device";
		} else {
			throw new RuntimeException("Unknown platform " + Gdx.app.getType());
		}
		return currentClientID;
	}
}
