/*
 * Volley request that sends a Query and turns the reply into the Query's responseClass with Gson,
 * or into a server error. The constructor maps the query's method, URL and timeout and sets a
 * policy with no retries. getHeaders, getParams, getBodyContentType and getBody send the query's
 * headers and parameters either as form data or, when bodyParams is 1, as a JSON body.
 * parseNetworkResponse checks for an error object before parsing, and deliverResponse hands the
 * typed result to the success listener. Replies are cached only when the query gives a ttl.
 */
package com.ralmevel.cloud.android.api;

import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galleza.ralmevel.api.impl.RequestUtils;
import com.galleza.ralmevel.api.impl.errors.BaseServerError;
import com.galleza.ralmevel.api.query.Query;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class GsonRequest<T> extends Request<T> {
	@NonNull
	private final Response.Listener<T> success;
	/**
	 * Package-visible so VolleyAccessor can read isSilent from queued requests.
	 */
	@NonNull
	final Query query;
	private static final String LOG_TAG = GsonRequest.class.getSimpleName();
	private static final boolean doLogging = false;
	// Query method 2 is sent as POST, everything else as GET
	private static int convertToVolley(int request) {
		switch (request) {
			case 2:
				return Request.Method.POST;
			default:
				return Request.Method.GET;
		}
	}


	public GsonRequest(@NonNull Query query, @NonNull final Response.Listener<T> success, @NonNull final Response.ErrorListener listener)
	{
		super(convertToVolley(query.method), query.url, listener);
		this.success = success;
		this.query = query;

		// Uses the query's timeout in ms, or 12500 when it is 0, with zero retries, so a single
		// timeout fails the request at once.
		setRetryPolicy(new DefaultRetryPolicy(query.timeout != 0 ? query.timeout : 12500, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public String getBodyContentType()
	{
		// bodyParams 1 means the parameters go as JSON; any other value keeps Volley's
		// form-encoded type.
		return query.bodyParams == 1 ? "application/json" : super.getBodyContentType();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response)
	{
		T result = null;

		try
		{
			// Decodes with the charset named in the response headers; an unsupported charset ends
			// in the UnsupportedEncodingException branch.
			String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Try to determine if we received serialized error
			try
			{
				JSONObject object = new JSONObject(data);

				// getJSONObject throws when the key is missing or is not an object, and the
				// JSONObject constructor throws on a body that is not an object, so ordinary data
				// falls through to the catch below.
				JSONObject value = object.getJSONObject("error");

				if (value != null)
				{
					BaseServerError error = RequestUtils.parseServerError(value, object, data);

					return Response.error(new ExtVolleyError(error));
				}
			}
			catch (Exception ex)
			{
				// Ignore this error.
				// The response may not contain a serialized error.
			}

			// If we couldn't determine otherwise, this is not an error.
			try
			{
				// A String responseClass returns the raw text; a null responseClass skips parsing
				// and succeeds with a null result.
				if (query.responseClass == String.class)
					return (Response<T>)Response.success(data, createEntry(response, query.ttl));
				else if (query.responseClass != null)
				{
					Gson gson = new Gson();
					Object resp = gson.fromJson(data, query.responseClass);
					return Response.success((T)resp, createEntry(response, query.ttl));
				}
			}
			catch (JsonSyntaxException error)
			{
				// A body that does not match responseClass is reported as a ParseError and is not
				// delivered.
				return Response.error(new ParseError(error));
			}
			return Response.success(result, createEntry(response, query.ttl));
		}
		catch (UnsupportedEncodingException error)
		{
			return Response.error(new com.android.volley.VolleyError(error));
		}
	}

	/**
	 * Returns null when ttlPerSecond is 0, so Volley gets no cache entry; otherwise it keeps the
	 * parsed headers but overrides both expiry times. Example: ttlPerSecond 60 sets softTtl and
	 * ttl to the current time plus 60000 ms.
	 */
	private static Cache.Entry createEntry(NetworkResponse response, int ttlPerSecond)
	{
		Cache.Entry cache = null;
		if (ttlPerSecond == 0)
		{
			cache = null;
		}
		else
		{
			// cache only when a ttl is given
			cache = HttpHeaderParser.parseCacheHeaders(response);
			// The 1000L makes the product a long, so large ttl values do not overflow int.
			cache.softTtl = System.currentTimeMillis() + ttlPerSecond * 1000L;
			cache.ttl = cache.softTtl;
		}
		return cache;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		// A null header map is sent as an empty map.
		return query.headers == null ? Collections.<String, String>emptyMap() : query.headers;
	}

	@Override
	protected Map<String, String> getParams() {
		return (Map) query.params;
	}

	@Override
	protected void deliverResponse(Object response)
	{
		// The unchecked cast matches the T built in parseNetworkResponse.
		success.onResponse((T)response);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError)
	{
		return super.parseNetworkError(volleyError);
	}

	@Override
	public byte[] getBody() throws AuthFailureError
	{
		// For JSON bodies Gson serializes the params map, and a null map gives no body; other
		// queries fall back to Volley's form encoding of getParams.
		if (query.bodyParams == 1)
		{
			if (query.params != null)
			{
				Gson gson = new GsonBuilder().create();
				String json = gson.toJson(query.params);
				return json.getBytes();
			}
			return null;
		}
		return super.getBody();
	}

	/**
	 * Carries the parsed server error so VolleyAccessor's listener can pass it on in place of the
	 * raw Volley error.
	 */
	public static class ExtVolleyError extends com.android.volley.VolleyError
	{
		public BaseServerError error;

		public ExtVolleyError(BaseServerError error)
		{
			this.error = error;
		}
	}
}
