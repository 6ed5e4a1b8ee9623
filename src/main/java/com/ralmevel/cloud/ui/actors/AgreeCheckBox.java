package com.ralmevel.cloud.ui.actors;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.ui.UIUtils;

/**
 * Agree checkbox class used to check user's agreement.
 */
public class AgreeCheckBox extends CheckBox {
	
	private Cell<Label> termOfUseCell;
	private Label termOfUseLabel;
	
	public AgreeCheckBox(String text, Skin skin) {
		super(text, skin);
		
		// Runs after super so the label cell is added after the checkbox's own image and label.
		init();
	}

	public AgreeCheckBox(String text, Skin skin, String styleName) {
		super(text, skin, styleName);
		
		init();
	}

	public AgreeCheckBox(String text, CheckBoxStyle style) {
		super(text, style);

		init();
	}
	
	private void init() {
		// Starts empty in the red style; the text is set later through setTermOfUseText.
		termOfUseLabel = new Label("", UIUtils.redLabelStyle);
		
		// The cell is kept so callers can adjust the label's layout through getTermOfUseCell.
		termOfUseCell = add(termOfUseLabel);
	}
	
	/**
	 * Set term of use text.
	 * @param text
	 */
	public void setTermOfUseText(CharSequence text) {
		termOfUseLabel.setText(text);
	}
	
	/**
	 * Get current term of use text.
	 * <p /><b>The CharSequence returned by this method should not be modified.</b>
	 * Changing this label's text can be done using
	 * {@link #setTermOfUseText(CharSequence)}.
	 * @return
	 */
	public CharSequence getTermOfUseText() {
		return termOfUseLabel.getText();
	}
	
	public Cell<Label> getTermOfUseCell() {
		return termOfUseCell;
	}
	
	public Label getTermOfUseLabel() {
		return termOfUseLabel;
	}
	
}
