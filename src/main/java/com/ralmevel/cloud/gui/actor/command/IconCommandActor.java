/*
 * Command actor that draws an image loaded from a URL on top of the base content, inset by the
 * style's padding, and uses InfoActorStyle for its look. The URL is handed to a GdxImageAware,
 * which supplies the drawable read on each draw and is cleared on dispose.
 */
package com.ralmevel.cloud.gui.actor.command;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.base.GdxImageAware;
import com.ralmevel.cloud.gui.actor.command.cmd.ICommand;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.InfoActorStyle;

public class IconCommandActor extends CommandActor {
    private static final String TAG = IconCommandActor.class.getSimpleName();
    private GdxImageAware gdxImageAware = new GdxImageAware();
    private String url;

	public IconCommandActor(Skin skin, ICommand command) {
        super(skin, InfoActorStyle.class, command);
	}

    /**
     * Releases the image resource before the parent's disposal runs.
     */
    @Override
	public void internalDispose() {
        gdxImageAware.clearResource();
		super.internalDispose();
	}
	
	@Override
	protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
		super.drawContent(skin, batch, parentAlpha);
        float padding = skin.getPadding(getWidth(), getHeight());
        Drawable iconImage = gdxImageAware.getDrawable();
        if (iconImage != null) {
            iconImage.draw(batch, 0 + padding, 0 + padding, getWidth() - padding * 2, getHeight() - padding * 2);
        }
	}

	/**
	 * Each call replaces the previous URL, which is passed straight on to the image holder.
	 */
	public void setImageUrl(String url) {
		this.url = url;
        loadImage();
	}

    private void loadImage() {
        gdxImageAware.setUrl(url);
    }
}
