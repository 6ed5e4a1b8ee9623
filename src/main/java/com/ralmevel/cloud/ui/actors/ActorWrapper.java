package com.ralmevel.cloud.ui.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.ui.iface.IKeyboardActor;

/**
 * 
 * Just a basic wrapper class that allow to wrap an actor 
 * with padding for background. 
 */
public class ActorWrapper<T extends Actor> extends Group implements IKeyboardActor<ActorWrapper<T>> {
	
	private WrapperListener<T> listener;
	
	private final ClickListener clickListener = new ClickListener () {
		@Override
		public void clicked (InputEvent event, float x, float y) {
			// Only act if nothing deeper already handled the click, so a wrapped actor that
			// consumes its own click does not also activate the wrapper.
			if (!event.isHandled()) {
				// notify the observer of the click and consume the event
				if (listener != null) {
					listener.onActivated(ActorWrapper.this);
				}
				
				// Marked handled even with no listener, so enclosing wrappers that check isHandled
				// do not activate on the same click.
				event.handle();
			}
		}
	};
	
	/**
	 * Interface allow to listen only for activation events of this {@link ActorWrapper} 
	 */
	public interface WrapperListener<T extends Actor> {
		/**
		 * Called when the wrapper is clicked or activated by keyboard.
		 * @param wrapper
		 */
		void onActivated(ActorWrapper<T> wrapper);
	}
	
	/**
	 * The wrapped actor.
	 */
	public final T actor;
	
	private final Drawable highlightBorder;
	private boolean highlighted;
	
	// fraction of this group's width/height used as padding (from 0 to 1).
	private float margin = 0.1f;
	
	public ActorWrapper(T childActor) {
		this.actor = childActor;
		// The highlight border is looked up once per wrapper and drawn only while highlighted.
		highlightBorder = RalmevelApp.getInstance().getDrawablePatchDrawable("uiinterface", "InputRed");
		addActor(childActor);
		
		// adding click listener
		addListener(clickListener);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (highlighted) {
			// Drawn in parent coordinates before super.draw, so the wrapped actor paints on top of
			// the border.
			highlightBorder.draw(batch, getX(), getY(), getWidth(), getHeight());
		}
		
		super.draw(batch, parentAlpha);
	}
	
	@Override
	protected void sizeChanged() {
		// Example: width 200 with margin 0.1 gives deltaX 20 and a child 160 wide at x 20. A
		// margin of 0.5 or more leaves zero or negative child size.
		float deltaX = getWidth() * margin;
		float deltaY = getHeight() * margin;
		
		float childWidth = getWidth() - 2 * deltaX;
		float childHeight = getHeight() - 2 * deltaY;
		
		actor.setPosition(deltaX, deltaY);
		
		actor.setSize(childWidth, childHeight);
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
		
		// sizeChanged runs only on a resize, so call it here to apply the new margin at once.
		sizeChanged();	// adjust our child
	}
	
	public void setListener(WrapperListener listener) {
		this.listener = listener;
	}
	public WrapperListener getListener() {
		return this.listener;
	}
	
	@Override
	public void highlight() {
		highlighted = true;
		
		GdxUtils.requestRendering(); 
	}
	
	@Override
	public void unhighlight() {
		highlighted = false;
		
		GdxUtils.requestRendering();
	}
	
	@Override
	public boolean isHighlighted() {
		return highlighted;
	}
	
	@Override
	public boolean activate() {
		if (listener != null) {
			listener.onActivated(this);
		}
		
		// always reported as activated, even without a listener
		return true;
	}
	
	@Override
	public void deactivate() {
	}
	
	@Override
	public boolean isActivated() {
		// Activation is a one-shot callback with no held state, so this always reports false.
		return false;
	}
	
	@Override
	public void softDeactivate() {
	}
	
	@Override
	public void setKeyboardListener(IKeyboardActorListener<ActorWrapper<T>> listener) {
	}
	
	@Override
	public IKeyboardActorListener<ActorWrapper<T>> getKeyboardListener() {
		return null;
	}
	
	public void enableClick() {
		// The constructor already adds this listener; call this after disableClick to restore
		// click activation.
		addListener(clickListener);
	}
	
	public void disableClick() {
		removeListener(clickListener);
	}
}
