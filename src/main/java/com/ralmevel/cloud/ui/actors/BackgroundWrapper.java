package com.ralmevel.cloud.ui.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * 
 * Just a basic wrapper class that allow to wrap an actor 
 * with padding for background. 
 * <p />This is class with provide possible to assign background image over assigned actor.
 */
public class BackgroundWrapper<T extends Actor> extends Group {

	/**
	 * The wrapped actor.
	 */
	final T childActor;

	
	private Drawable backgroundDrawable;
	
	// fraction of this group's width/height used as padding (from 0 to 1).
	private float margin = 0.1f;

	public BackgroundWrapper(T childActor) {
		this.childActor = childActor;
		addActor(childActor);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {	
		// The background is optional; with null only the wrapped actor is drawn.
		if (this.backgroundDrawable != null) {
			// Drawn in parent coordinates before super.draw, so the child paints over the
			// background.
			backgroundDrawable.draw(batch, getX(), getY(), getWidth(), getHeight());
		}

		super.draw(batch, parentAlpha);
	}

	@Override
	protected void sizeChanged() {
		// Example: a 100x50 group with margin 0.1 places the child at (10, 5) with size 80x40.
		float deltaX = getWidth() * margin;
		float deltaY = getHeight() * margin;

		float childWidth = getWidth() - 2 * deltaX;
		float childHeight = getHeight() - 2 * deltaY;

		childActor.setPosition(deltaX, deltaY);

		childActor.setSize(childWidth, childHeight);
	}

	/**
	 * Margin is a fraction of this group's width/height.
	 * @return
	 */
	public float getMargin() {
		return margin;
	}
	public void setMargin(float margin) {
		this.margin = margin;

		// Re-layout the child at once, since no resize may follow.
		sizeChanged();	// adjust our child
	}
	
	/**
	 * Set new background drawable, drawn behind the wrapped actor.
	 * @param backgroundDrawable
	 */
	public void setBackgroundDrawable(Drawable backgroundDrawable) {
		// Takes effect on the next draw; no rendering is requested here.
		this.backgroundDrawable = backgroundDrawable;
	}
	
	/**
	 * Get current drawable image for background.
	 * @return
	 */
	public Drawable getBackgroundDrawable() {
		return this.backgroundDrawable;
	}
}
