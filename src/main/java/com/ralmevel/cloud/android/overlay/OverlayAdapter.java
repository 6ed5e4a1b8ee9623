package com.ralmevel.cloud.android.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galleza.ralmevel.api.entity.OverlayItem;
import com.galleza.ralmevel.api.websocket.OverlayRetriever;
import com.ralmevel.cloud.android.App;

/**
 * The adapter that receives overlay information from the server by WebSocket
 * and reports the items to show or hide to its listener.
 */
public class OverlayAdapter {

	private static final String TAG = OverlayAdapter.class.getSimpleName();

	@NonNull
	private final Context context;
	
	@NonNull
	private final Handler handler;

	@NonNull
	private final Handler prefetchHandler; 
	
	@NonNull
	private final ImageLoader imageLoader;

	@Nullable
	private Listener listener;
	
	/**
	 * Compared by identity in the delayed callbacks, so only the item set last can show or hide
	 * the overlay. It is written only on the main thread.
	 */
	@NonNull
	private OverlayItem currentItem;


	/**
	 * Receives overlay show/hide events; at the same time 0 or 1 overlay is shown.
	 */
	public interface Listener {
		void onShow(@NonNull OverlayAdapter adapter, @NonNull Bitmap bitmap, int x, int y, int width, int height);

		void onHide(@NonNull OverlayAdapter adapter);
	}

	public OverlayAdapter(@NonNull final Context context) {
		this.context = context;
		this.imageLoader = App.getImageLoader();
		this.handler = new Handler(context.getMainLooper());
		this.prefetchHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Assume that function can be called with different thread.
	 */
	public OverlayRetriever.Listener getOverlayRetrieverListener() {
		return overlayRetrieverListener;
	}

	/**
	 * Set listener for overlay show/hide events.
	 * @param listener the listener, may be null
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Return listener.
	 * @see {@link #setListener(Listener)}
	 * @return the current listener
	 */
	public Listener getListener() { return listener; }

	private void callHideItem() {
		if (listener != null) {
			listener.onHide(this);
		}
	}
	
	private void callShowItem(Bitmap bitmap, int x, int y, int width, int height) {
		if (listener != null) {
			listener.onShow(this, bitmap, x, y, width, height);
		}		
	}
	
	private void setupCurrentItem(final OverlayItem item) {

		// Hides the previous overlay before switching, which keeps at most one overlay on screen.
		callHideItem();
		
		this.currentItem = item;
		final boolean[] expired = {false};


		imageLoader.get(item.url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley may first call back with a null bitmap when the image is not cached yet.
				// A response for an item that was since replaced or has expired is dropped.
				Bitmap bitmap = response.getBitmap();
				if (currentItem == item && !expired[0] && bitmap != null) {
					callShowItem(bitmap, item.x, item.y, item.width, item.height);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "error: " + error);
			}
		});

		// Each item hides itself after duration ms, unless a newer item has replaced it by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				expired[0] = true;
				if (currentItem == item) {
					callHideItem();
				}
			}
		}, item.duration);
	}

	private void prefetchImage(@NonNull final String url) {
		imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "error: " + error);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Log.e(TAG, "prefetch image: " + url);
			}
		});
	}

	/**
	 * May be called off the main thread. All work is posted to main-looper handlers, so
	 * currentItem is only touched there.
	 */
	private final OverlayRetriever.Listener overlayRetrieverListener =  new OverlayRetriever.Listener() {
		@Override
		public void onMessageReceived(final OverlayItem item) {
			// A positive pts delays the item by that many ms. The image is fetched now so it can
			// come from the cache when the item is set up; otherwise the item is set up at once.
			if (item.pts > 0) {

				prefetchHandler.post(new Runnable() {
					@Override
					public void run() {
						prefetchImage(item.url);
					}
				});

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setupCurrentItem(item);
					}
				}, item.pts);
			}
			else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						setupCurrentItem(item);
					}
				});
			}
		}
	};

}
