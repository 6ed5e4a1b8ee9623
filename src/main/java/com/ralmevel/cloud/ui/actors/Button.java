/*
 * Turns a Label into a button that answers both pointer clicks and keyboard activation. A click
 * goes through the ClickListener and a keyboard press goes through activate(), and both end in the
 * same ButtonListener callback. Each constructor builds the label through the matching Label
 * constructor and then attaches the click listener. Highlight state is kept in a flag, and each
 * change asks for a new frame through GdxUtils.requestRendering. The button never stays activated:
 * activate fires the callback at once, while isActivated always reports false.
 */
package com.ralmevel.cloud.ui.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.ui.iface.IKeyboardActor;

/**
 * Button class, designed to act like button with highlight effect
 */
public class Button extends Label implements IKeyboardActor<Button> {
	
	public interface ButtonListener {
		
		/**
		 * This event method will be called either if pointer touch label or if it's activated by keyboard.
		 * @param sender
		 */
		void onActivated(Button sender);
		
	}
	
	private boolean highlighted;
	private ButtonListener activatedListener;
	
	private IKeyboardActorListener<Button> keyboardListener;
	
	/**
	 * Does nothing when no ButtonListener is set. The event is not marked handled here, unlike the
	 * wrapper and checkbox click handlers.
	 */
	private final ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (activatedListener != null) {
				activatedListener.onActivated(Button.this);
			}
		}
	};
	
	public Button(CharSequence text, Skin skin) {
		super(text, skin);
		
		initializeButton();
	}
	
	public Button(CharSequence text, Skin skin, String styleName) {
		super(text, skin, styleName);
		
		initializeButton();
	}

	public Button(CharSequence text, Skin skin, String fontName, Color color) {
		super(text, skin, fontName, color);
		
		initializeButton();
	}

	public Button(CharSequence text, Skin skin, String fontName, String colorName) {
		super(text, skin, fontName, colorName);
		
		initializeButton();
	}

	public Button(CharSequence text, LabelStyle style) {
		super(text, style);
		
		initializeButton();
	}
	
	/**
	 * Shared by every constructor, so each way of building the button gets the same click
	 * handling.
	 */
	private void initializeButton() {
		// add click listener
		addListener(clickListener);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	
	@Override
	public void highlight() {
		highlighted = true;
		
		// because we are usual scene, which doesn't request rendering automatically..
		GdxUtils.requestRendering();
	}
	
	@Override
	public void unhighlight() {
		highlighted = false;
		
		// because we are usual scene, which doesn't request rendering automatically..
		GdxUtils.requestRendering();
	}
	
	@Override
	public boolean isHighlighted() {
		return highlighted;
	}
	
	@Override
	public boolean activate() {
		// Returns true even with no listener set, so a keyboard press always counts as accepted.
		if (activatedListener != null) {
			activatedListener.onActivated(this);
		}
		
		return true;
	}
	
	@Override
	public void deactivate() {
	}
	
	/**
	 * The press is a one-shot event, so no activated state is ever kept.
	 */
	@Override
	public boolean isActivated() {
		return false;
	}
	
	@Override
	public void softDeactivate() {
	}
	
	/**
	 * The listener is only stored and handed back by getKeyboardListener.
	 */
	@Override
	public void setKeyboardListener(IKeyboardActorListener<Button> listener) {
		this.keyboardListener = listener;
	}
	
	@Override
	public IKeyboardActorListener<Button> getKeyboardListener() {
		return this.keyboardListener;
	}
	
	public ButtonListener getActivatedListener() {
		return activatedListener;
	}
	
	public void setActivatedListener(ButtonListener activatedListener) {
		this.activatedListener = activatedListener;
	}
	
}
