/*
 * Actor using MenuActorStyle that, after the base content, draws one optional drawable stretched
 * to the actor's full width and height. A null icon draws nothing extra.
 */
package com.ralmevel.cloud.gui.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.MenuActorStyle;

public class MegogoActor extends BaseActor {

    private Drawable icon;
    private float iconX, iconY, iconW, iconH;

    public MegogoActor(Drawable icon, Skin skin) {
        super(skin, MenuActorStyle.class);
        this.icon = icon;
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);
        MenuActorStyle s = (MenuActorStyle) skin;
    }

    @Override
    protected void drawContent(BaseActorStyle skin, Batch batch, float alpha) {
        super.drawContent(skin, batch, alpha);

        if (icon != null) {
            // The icon is scaled to the actor's size, so its aspect ratio follows the actor's
            // rather than its own.
            icon.draw(batch, 0,0,getWidth(),getHeight());
        }
    }


}
