/*
 * Builds alpha fades that take a view from its current alpha to fully transparent or fully opaque
 * and starts them on the view at once. The fade lasts one second per unit of alpha it has to
 * cover. Its end callback sets the view's visibility, and the running animation is returned so the
 * caller can cancel it.
 */
package com.ralmevel.cloud.android.overlay;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Factory class for building show/hide fade animations.
 */
public class AnimatorBuilder {
	public static Animation buildHideAnimation(final View view) {
		float alpha = view.getAlpha();
		final Animation a = new AlphaAnimation(alpha, 0);
		a.setInterpolator(new AccelerateInterpolator());
		// The duration scales with the alpha still to cover: from alpha 0.25 the hide lasts 750
		// ms, and from alpha 0 it lasts 0 ms.
		a.setDuration((long)(1000 * Math.abs(alpha - 0)));
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
	            // The view becomes INVISIBLE only once the fade completes, so it stays laid out
	            // and visible while it fades.
	            view.setVisibility(View.INVISIBLE);				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		
		view.startAnimation(a);
		return a;
	}
	
	public static Animation buildShowAnimation(final View view) {
		float alpha = view.getAlpha();
		final Animation a = new AlphaAnimation(alpha, 1);
		a.setInterpolator(new AccelerateInterpolator());
		// From alpha 1 the show takes 0 ms, and from alpha 0.4 it takes 600 ms.
		a.setDuration((long)(1000 * Math.abs(alpha - 1)));
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
	            view.setVisibility(View.VISIBLE);				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		
		view.startAnimation(a);
		return a;
	}
}
