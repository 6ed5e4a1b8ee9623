/*
 * A transparent layer that shows one bitmap in an image view, placed by percentages of the layer,
 * and fades that image in and out. Each new show or hide cancels the fade still running, so only
 * one fade acts on the image at a time. Every input dispatch method returns false, so key, touch,
 * hover and generic motion events are never passed to the children and are reported as unhandled.
 */
package com.ralmevel.cloud.android.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.badlogic.gdx.graphics.Color;

import tv.wifilive.app.R;

/**
 * The surface to draw overlay images.
 */
public class OverlayView extends FrameLayout {

	private static final String TAG = OverlayView.class.getSimpleName();

	private ImageView overlayImageView;
	private Animation showHideAnimation;

	public OverlayView(Context context) {
		super(context);

		initialize();
	}
	
	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize();
	}
	
	public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initialize();
	}
	
	/**
	 * Sets the image, starts the fade-in, then moves the image view. The values x, y, width and
	 * height are percentages from 0 to 100 of this layer.
	 */
	public void setBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		overlayImageView.setImageBitmap(bitmap);
		showImageView();
		updateOverlayMargins(x, y, width, height);
	}
	
	/**
	 * The bitmap is not removed from the image view; it only fades out and is then made invisible.
	 */
	public void clearBitmap() {
		hideImageView();
	}
	
	/**
	 * This and the dispatch overrides below it reject every event, so the overlay never takes
	 * focus, key or pointer input away from the views beneath it.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	protected boolean dispatchGenericFocusedEvent(MotionEvent event) {
		return false;
	}

	@Override
	protected boolean dispatchGenericPointerEvent(MotionEvent event) {
		return false;
	}

	@Override
	protected boolean dispatchHoverEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return false;
	}
	
	/**
	 * The listener is cleared before cancel(), which can report the animation as ended. Otherwise
	 * an interrupted hide could still make the view INVISIBLE after a new show has started.
	 */
	private void cancelAnimation() {
		if (showHideAnimation != null) {
			showHideAnimation.setAnimationListener(null);
			showHideAnimation.cancel();
			showHideAnimation = null;
		}
	}

	private void showImageView() {
		cancelAnimation();
	
		showHideAnimation = AnimatorBuilder.buildShowAnimation(overlayImageView);
	}
	
	private void hideImageView() {
		cancelAnimation();
	
		showHideAnimation = AnimatorBuilder.buildHideAnimation(overlayImageView);
	}
	
	/**
	 * The y value counts from the bottom edge. For example, y=10 and height=20 give a top margin
	 * of 1 - (0.10 + 0.20) = 0.70, so the image covers 70% to 90% down from the top.
	 */
	private void updateOverlayMargins(int x, int y, int width, int height) {
        // This cast requires the inflated layout to put the image view inside a
        // PercentRelativeLayout; any other parent makes it fail with a ClassCastException.
        PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) overlayImageView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo pi = lp.getPercentLayoutInfo();

        Log.d(TAG, "overlay pos = " + x + " " + y + " " + width + " " + height);

        float realX = x / 100.0f;
        float realY = y / 100.0f;
        float realW = width / 100.0f;
        float realH = height / 100.0f;
		
        pi.leftMarginPercent = realX;
        pi.topMarginPercent = 1.0f - (realY + realH);
        pi.widthPercent = realW;
        pi.heightPercent = realH;
        
        // Setting the same params object again applies the changed percentages and triggers a new
        // layout.
        overlayImageView.setLayoutParams(lp);
	}
	
	/**
	 * Every constructor calls this after super, so overlayImageView is set before setBitmap or
	 * clearBitmap can run.
	 */
	private void initialize() {
		inflate(getContext(), R.layout.overlay_view, this);

		// Gives the layer a clear background so only the overlay image covers what lies beneath.
		this.setBackgroundColor(Color.CLEAR.toIntBits());
		
		overlayImageView = (ImageView)findViewById(R.id.overlay_image_view);
		
		setClickable(false);
		setFocusable(false);
	}
}
