/*
 * A menu tile for one filter value, such as a genre, that carries a numeric id and can show a
 * small check icon in its upper-right area. update lays out the main icon and the check area from
 * the actor's size. drawContent adds the check icon after the base drawing, but only when an icon
 * has been set and the item is checked.
 */
package com.ralmevel.cloud.gui.actor.genres;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class FilterItemActor extends MenuActor {

	private TextureRegionDrawable checkedIcon;
	private boolean isChecked = false;
	protected final Rectangle checkIconRect = new Rectangle();

	private long filteredEntityKindID;

	public FilterItemActor(String title, TextureRegion icon, Skin skin, long id) {
		super(title, icon, skin);
		setTextCenteredHorizontal(false);
		filteredEntityKindID = id;
	}

	public FilterItemActor(String title, Skin skin, long id) {
		super(title, skin);
		setTextCenteredHorizontal(false);
		filteredEntityKindID = id;
	}

	public FilterItemActor(String title, Drawable icon, Skin skin, long id) {
		super(title, icon, skin);
		setTextCenteredHorizontal(false);
		filteredEntityKindID = id;
	}

	public long getFilteredEntityKindID() {
		return filteredEntityKindID;
	}

	/**
	 * Only requests a redraw; the check rectangle stays as it is because checking does not change
	 * layout.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		GdxUtils.requestRendering();
	}

	@Override
	protected void update() {
		super.update();
		float width = getWidth();
		float height = getHeight();

		// For a 100×100 actor the main icon gets (10,10,80,80), an 80% box inset 10% on each side,
		// and the check icon gets (75,75,14,14).
		float iconX = 0.1f * width;
		float iconY = 0.1f * height;
		float iconW = 0.8f * width;
		float iconH = 0.8f * height;
		iconRectangle.set(iconX, iconY, iconW, iconH);
		iconX = 0.75f * width;
		iconY = 0.75f * height;
		iconW = 0.14f * width;
		iconH = 0.14f * height;
		checkIconRect.set(iconX, iconY, iconW, iconH);
	}

	@Override
	protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
		super.drawContent(skin, batch, parentAlpha);
		if((checkedIcon != null) && isChecked){
			checkedIcon.draw(batch, checkIconRect.x, checkIconRect.y, checkIconRect.width, checkIconRect.height);
		}
	}

	public String getGenreName() {
		return getHeaderText();
	}

	public void setCheckedIcon(TextureRegion checkedIcon) {
		// Each call wraps the region in a new drawable; no redraw is requested here, so the new
		// icon shows on the next render.
		this.checkedIcon = new TextureRegionDrawable(checkedIcon);
	}

}
