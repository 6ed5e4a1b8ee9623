package com.ralmevel.cloud.ui.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.ralmevel.cloud.gui.actor.utils.ActorUtils;

/**
 * 
 * Check box class are following check box behavior.
 */
public class CheckBox extends com.badlogic.gdx.scenes.scene2d.ui.CheckBox {
	
	private final ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked (InputEvent event, float x, float y) {
			// toggle the checked state
			setChecked(!isChecked());
			
			// Handled so ancestors do not also act on the toggle click.
			event.handle();
		}
	};
	
	public CheckBox(String text, CheckBoxStyle style) {
		super(text, style);
		
		initializeCheckBox();
	}
	
	public CheckBox(String text, Skin skin) {
		super(text, skin);
		
		initializeCheckBox();
	}
	
	public CheckBox(String text, Skin skin, String styleName) {
		super(text, skin, styleName);
		
		initializeCheckBox();
	}
	
	private void initializeCheckBox() {
		// remove the default listeners so that only the image toggles the state
		ActorUtils.removeAllListeners(this);
		
		Image img = getImage();
		// Fit keeps the image's aspect ratio inside its cell.
		img.setScaling(Scaling.fit);
		
		img.addListener(clickListener);
	}
}
