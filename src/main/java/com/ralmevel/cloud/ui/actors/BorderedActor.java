package com.ralmevel.cloud.ui.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.ui.iface.IKeyboardActor;

/**
 * This is actor wrapper used to render border
 * over actor assigned.
 * <p /> Actually key advantage of actor wrap to act like 
 * an other actor for any form of group which layout actors.
 * It's IKeyboardActor, so keyboard handling is passed on to the wrapped actor.
 */
public class BorderedActor<T extends Actor> extends Group implements IKeyboardActor<BorderedActor<T>>{
	
	/**
	 * Actor, that's contained in this wrapper
	 */
	public final T actor;
	
	// if we'd wrap by keyboard actor, this field is keyboard listener which
	// will be proxied to T actor.
	private IKeyboardActorListener<BorderedActor<T>> keyboardListener;
	
	private final Drawable border;
	private final Drawable highlightBorder;
	private boolean highlighted;
	
	/**
	 * These variables are multipliers of the screen width/height
	 */
	private float xMargin = 0.03f;
	private float yMargin = 0.001f;
	
	/**
	 * Basic and most universal way to setup this wrap is using models, specified by its drawables..
	 * @param actor - actor to be wrapped
	 * @param border
	 * @param highlightedBorder
	 */
	public BorderedActor(T actor, Drawable border, Drawable highlightedBorder) {
		this.actor = actor;
		this.border = border;
		this.highlightBorder = highlightedBorder;
		
		addActor(actor);
	}
	
	/**
	 * Uses the default border drawables.
	 * @param actor
	 */
	public BorderedActor(T actor) {
		// Default pair: the plain border, and the red one for highlighted or activated.
		this(actor,
				RalmevelApp.getInstance().getDrawablePatchDrawable("uiinterface", "Input"),
				RalmevelApp.getInstance().getDrawablePatchDrawable("uiinterface", "InputRed"));
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		Drawable drawable;
		// The highlight border also shows while the wrapped keyboard actor reports itself
		// activated, not only on keyboard highlight.
		if (highlighted || isActivated()) {
			drawable = highlightBorder;
		} else {
			drawable = border;
		}
		
		// Either drawable may be null, which draws no border.
		if (drawable != null) {
			drawable.draw(batch, getX(), getY(), getWidth(), getHeight());
		}
		
		// now draw the wrapped actor
		super.draw(batch, parentAlpha);
	}
	
	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		
		// caclulate current border size.
		float deltX = Gdx.graphics.getWidth() * xMargin;
		float deltY = Gdx.graphics.getHeight() * yMargin;
		
		float width = getWidth();
		float height = getHeight();
		
		// set sizes.
		actor.setPosition(deltX, deltY);
		actor.setSize(width - (2 * deltX), height - (2 * deltY));
	}
	
	public void setXMargin(float XMargin) {
		this.xMargin = XMargin;
		
		// Re-layout the child at once with the new margin.
		sizeChanged();
	}
	
	public float getXMargin() {
		return this.xMargin;
	}
	
	public void setYMargin(float yMargin) {
		this.yMargin = yMargin;
		
		sizeChanged();
	}
	
	public float getYMargin() {
		return this.yMargin;
	}
	
	// interface methods 
	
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
		// Keyboard calls are forwarded only when the wrapped actor is itself a keyboard actor;
		// otherwise activation reports false.
		if (actor instanceof IKeyboardActor<?>) {
			return ((IKeyboardActor<?>)actor).activate();
		}
		
		return false;
	}
	
	@Override
	public void deactivate() {
		if (actor instanceof IKeyboardActor<?>) {
			((IKeyboardActor<?>)actor).deactivate();
		}
	}
	
	@Override
	public boolean isActivated() {
		if (actor instanceof IKeyboardActor<?>) {
			return ((IKeyboardActor<?>)actor).isActivated();
		}
		
		return false;
	}
	
	@Override
	public void softDeactivate() {
		if (actor instanceof IKeyboardActor<?>) {
			((IKeyboardActor<?>)actor).softDeactivate();
		}
	}
	
	@Override
	public void setKeyboardListener(IKeyboardActorListener<BorderedActor<T>> listener) {
		// Stored even when the actor is not a keyboard actor, so getKeyboardListener still returns
		// it.
		keyboardListener = listener;
		
		// proxy this listener to the target actor
		if (actor instanceof IKeyboardActor<?>) {
			// The proxy reports this wrapper as the sender, so the listener sees the actor it was
			// registered on. It reads the field at call time, so a later set takes effect without
			// re-proxying.
			IKeyboardActorListener<T> proxyListener = new IKeyboardActorListener<T>() {
				@Override
				public void onDeactivated(T sender, boolean wantToNext) {
					if (keyboardListener != null) {
						keyboardListener.onDeactivated(BorderedActor.this, wantToNext);
					}
				}
			};
			
			((IKeyboardActor)actor).setKeyboardListener(proxyListener);
		}
	}
	
	@Override
	public IKeyboardActorListener<BorderedActor<T>> getKeyboardListener() {
		return this.keyboardListener;
	}
	
	@Override
	protected void positionChanged() {
		super.positionChanged();
	}
	
}
