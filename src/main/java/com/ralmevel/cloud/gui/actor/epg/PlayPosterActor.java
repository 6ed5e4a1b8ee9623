/*
 * An image tile whose substrate follows its highlight. setSubstrates stores a normal and a
 * highlighted drawable and posts an update, and update() then applies the one matching the current
 * highlight state. Until setSubstrates is called, both drawables are null, so update() sets a null
 * substrate.
 */
package com.ralmevel.cloud.gui.actor.epg;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.common.ImageActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;

public class PlayPosterActor extends ImageActor {

    protected Drawable defaultSubstrate;
    protected Drawable highlightSubstrate;

    public PlayPosterActor(Skin skin) {
        super(skin);
    }

    protected PlayPosterActor(Skin skin, Class<? extends BaseActorStyle> styleClass) {
        super(skin, styleClass);
    }

    @Override
    protected void update() {
        super.update();
        // pick the substrate matching the current highlight state
        if (this.isHighlight())
            substrate = highlightSubstrate;
        else
            substrate = defaultSubstrate;
    }

    @Override
    public void setHighlight(boolean highlight) {
        super.setHighlight(highlight);
    }

    public void setSubstrates(Drawable defaultSubstrate, Drawable highlightSubstrate) {
        this.defaultSubstrate = defaultSubstrate;
        this.highlightSubstrate = highlightSubstrate;
        postUpdate();
    }
}
