package com.ralmevel.cloud.ui.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * 
 * This is class allow you to create a background of some size automatically..
 */
public class BackgroundGroup extends Group {
	
	private final Image backgroundActor;
	
	public BackgroundGroup(TextureRegion background) {
		backgroundActor = new Image(background);
		addActor(backgroundActor);
	}
	
	@Override
	protected void sizeChanged() {
		// The image is stretched to the group's full local bounds on every resize, so the
		// background always matches the group.
		backgroundActor.setPosition(0, 0);
		backgroundActor.setSize(getWidth(), getHeight());
	}
}
