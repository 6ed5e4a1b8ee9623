/*
 * Adds a substrate drawable to LabelImageActorStyle. fillBase copies it by reference only from a
 * RotatableLabelImageActorStyle parent.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class RotatableLabelImageActorStyle extends LabelImageActorStyle {
	/**
	 * The superclass constructor handles the copy; substrate stays null here.
	 */
	public RotatableLabelImageActorStyle(LabelImageActorStyle buttonStyle) {
		super(buttonStyle);
	}
	/**
	 * The skin loader needs this no-argument constructor to create instances reflectively.
	 */
	public RotatableLabelImageActorStyle() {
	}

	public Drawable substrate;
	@Override
	public void fillBase(BaseStyle parent) {
		super.fillBase(parent);
		if(parent instanceof RotatableLabelImageActorStyle){
			RotatableLabelImageActorStyle derivated = (RotatableLabelImageActorStyle)parent;
			substrate = derivated.substrate;
		}
	}

}
