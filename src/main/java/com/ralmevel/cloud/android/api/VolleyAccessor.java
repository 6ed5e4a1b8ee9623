/*
 * Sends API queries through a shared Volley queue, keeps a count of outstanding requests to drive
 * a loading indicator, and routes each result or error back to an Observable. request posts to the
 * main looper, where createRequest counts the query, raises the indicator for non-silent queries
 * and wraps the query in a GsonRequest whose ResponseListener lowers the count and notifies the
 * observer. Connection and timeout failures of retryable queries are parked rather than reported,
 * and a single dialog offers retry, diagnostics or network settings; any choice resends every
 * parked query. cancelAllRequest and clearCache also post to the main looper.
 */
package com.ralmevel.cloud.android.api;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.impl.ApiAccessor;
import com.galleza.ralmevel.api.impl.LoadObservable;
import com.galleza.ralmevel.api.impl.RequestUtils;
import com.galleza.ralmevel.api.impl.errors.BaseServerError;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.RalmevelApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyAccessor extends ApiAccessor implements ITranslate {

	/**
	 * Queries that failed with no connection or a timeout and wait for the user's choice in the
	 * connection dialog; retryResponse empties it.
	 */
	private final List<Query> queryForRetry = new ArrayList<Query>();

	/**
	 * True while the connection dialog is showing, so further failures join queryForRetry without
	 * opening another dialog.
	 */
	private boolean haveNoConnectionVisible = false;
	private int haveNoConnectionVisibleCount = 0;

	@NonNull
	private final Context context;
	@NonNull
	private final RequestQueue queue;
	@NonNull
	private final LoadObservable loadObservable;

	/**
	 * Counted requests created but not yet answered or canceled; when it drops to 0 or below, the
	 * loading indicator is told to hide. Parked retry queries stay counted.
	 */
	private int requestCounter = 0;

	/**
	 * A screen that goes cancels its loads; the managers' silent loads (favourites, reminders,
	 * recordings, parental control, purchases) are the app's state and go on.
	 */
	private static final RequestQueue.RequestFilter NOT_SILENT = new RequestQueue.RequestFilter() {
		@Override
		public boolean apply(Request<?> request) {
			return !(request instanceof GsonRequest && ((GsonRequest<?>) request).query.isSilent);
		}
	};

	@NonNull
	private final Handler handler;

	public VolleyAccessor(@NonNull Context context, @NonNull RequestQueue queue, @NonNull LoadObservable loadObservable) {
		this.context = context;
		this.queue = queue;
		this.loadObservable = loadObservable;
		// Bound to the main looper, so the work posted by request, cancelAllRequest and clearCache
		// runs on the main thread.
		this.handler = new Handler(context.getMainLooper());
	}

	/**
	 * Acts as both the success and the error listener for one GsonRequest. The observer is held
	 * weakly, so once it has been collected it gets no notification, but the counter is still
	 * updated.
	 */
	public class ResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {
		private WeakReference<Observable> observable;
		private NotificationMessage<T> msg;
		private LoadObservable loadObservable;

		public ResponseListener(Observable observable, Query query, LoadObservable loadObservable) {
			this.observable = new WeakReference<Observable>(observable);
			this.msg = new NotificationMessage<T>(query);
			this.loadObservable = loadObservable;
		}

		@Override
		public void onResponse(T response) {
			haveNoConnectionVisibleCount = 0;

			--requestCounter;
			if (requestCounter <= 0) {
				// A silent query that finishes last does not send the hide notification.
				if (msg == null || msg.query == null || !msg.query.isSilent) {
					loadObservable.notifyObservers(false);
				}
			}
			Observable o = observable.get();
			if (o != null) {
				msg.response = response;
				o.notifyObservers(msg);
			}
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// Only a NoConnectionError or TimeoutError on a query with allowRetry is parked. The
			// request stays counted, so the indicator stays up, and the observer hears nothing
			// until the resent request finishes.
			if (msg.query.allowRetry &&	(volleyError instanceof NoConnectionError || volleyError instanceof TimeoutError)) {

				haveNoConnectionVisibleCount++;

				if (msg.query.allowRetry) {
					queryForRetry.add(msg.query);
				}

				// Silent queries are parked without opening the dialog; they are resent when a
				// dialog opened by a non-silent failure is answered.
				if (msg.query.allowRetry && msg.query.isSilent == false && !haveNoConnectionVisible) {

					haveNoConnectionVisible = true;
					haveNoConnectionVisibleCount = 0;

					String mTitle = LF.tr(VolleyAccessor.class, "connection_error", "title");
					String mMsg = LF.tr(VolleyAccessor.class, "connection_error", "msg");
					String mSettings = LF.tr(VolleyAccessor.class, "connection_error", "settings");
					String mRetry = LF.tr(VolleyAccessor.class, "connection_error", "retry");
					String mDiagnostic = LF.tr(VolleyAccessor.class, "connection_error", "diagnostic");


					// Each button clears the flag before resending, so a failure during the resend
					// can open the dialog again.
					RalmevelApp.getInstance().showMessageMainThread(mTitle, mMsg, mRetry, mDiagnostic, mSettings, new RalmevelApp.MessageBox.Listener() {
						@Override
						public void positiveTapped() {
							haveNoConnectionVisible = false;

							retryResponse();
						}

						@Override
						public void neutralTapped() {
							haveNoConnectionVisible = false;

							RalmevelApp.getInstance().runNetworkDiagnostic();

							retryResponse();
						}

						@Override
						public void negativeTapped() {
							haveNoConnectionVisible = false;

							RalmevelApp.getInstance().showOsSettings(RalmevelApp.GoOsSettings.Options.networkSettingsOption);

							retryResponse();
						}
					});
				}
				else if (haveNoConnectionVisible) {
					haveNoConnectionVisibleCount = 0;
				}
			}
			else {

				// Any other error ends the request: it leaves the count, and the observer receives
				// msg with successful set to false.
				--requestCounter;
				if (requestCounter <= 0) {
					loadObservable.notifyObservers(false);
				}

				volleyError.printStackTrace();
				Observable o = observable.get();
				if (o != null) {
					// Status code and raw body are copied only when the server answered; with no
					// response they stay unset.
					NetworkResponse response = volleyError.networkResponse;
					if (response != null) {
						msg.code = response.statusCode;
						msg.data = response.data;
					}
					msg.successful = false;
					// An error already parsed by GsonRequest is passed on as is. Otherwise the
					// body is tried as JSON holding an error object, and on a JSONException
					// msg.error keeps the Volley error.
					if (volleyError instanceof GsonRequest.ExtVolleyError) {
						msg.error = ((GsonRequest.ExtVolleyError) volleyError).error;
					} else {
						msg.error = volleyError;
						// Try to parse a server error from the response body.
						if (response != null) {
							try {
								String dataStr = new String(response.data);
								JSONObject object = new JSONObject(dataStr);
								JSONObject value = object.getJSONObject("error");
								msg.error = RequestUtils.parseServerError(value, object, dataStr);
								// When parseServerError gives null, a BaseServerError built from
								// the same objects is used instead.
								if (msg.error == null) {
									msg.error = new BaseServerError(value, object);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
					o.notifyObservers(msg);
				}
			}
		}
	}

	/**
	 * createRequest counts each resend again, so the count is lowered first to keep it level.
	 * Example: two parked queries with requestCounter 2 go to 1 and back to 2 for each resend. The
	 * list is cleared after the loop, since internalRequest only queues the new requests.
	 */
	private void retryResponse() {

		for (final Query query : queryForRetry) {
			// The failed attempt is still counted; createRequest counts the resend.
			--requestCounter;
			internalRequest(query);
		}

		queryForRetry.clear();

	}

	private <T> Request<T> createRequest(Query query) {
		++requestCounter;

		if (!query.isSilent) {
			loadObservable.notifyObservers(true);
		}

		// A fresh listener per request holds its own NotificationMessage for this query.
		ResponseListener<T> listener = new ResponseListener<T>(this, query, loadObservable);
		return new GsonRequest<T>(query, listener, listener);
	}

	private void internalRequest(final Query query) {
		Request<?> request = createRequest(query);
		queue.add(request);
	}

	@Override
	public void request(final Query query) {
		// Posted so that counting and queueing happen on the main looper, whichever thread calls.
		handler.post(new Runnable() {
			public void run() {
				internalRequest(query);
			}
		});
	}

	@Override
	public void cancelAllRequest() {
		handler.post(new Runnable() {
			public void run() {
				// after this operation the loading indicator must hide.
				loadObservable.notifyObservers(false);
				// Volley delivers no callbacks for canceled requests, so their listeners never
				// lower the counter; it is lowered here for each counted request canceled (image
				// requests share the queue but are not counted).
				queue.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						boolean cancel = NOT_SILENT.apply(request);
						// Only GsonRequests are counted, and a request already canceled was
						// handled earlier, so repeated calls do not lower the count twice.
						if (cancel && request instanceof GsonRequest && !request.isCanceled()) {
							--requestCounter;
						}
						return cancel;
					}
				});
			}
		});
	}

	@Override
	public void clearCache() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Clears Volley's response cache, including entries kept through createEntry's
				// ttl.
				queue.getCache().clear();
			}
		});
	}

	@Override
	public String trd(String defaultValue, String... path) {
		// Looks up translations under this class's key, passing defaultValue along.
		return LF.trd(getClass(), defaultValue, path);
	}

	@Override
	public String tr(String... path) {
		return LF.tr(getClass(), path);
	}
}
