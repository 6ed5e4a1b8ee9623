/*
 * Base for actors that run an ICommand when triggered: the constructor marks the actor
 * triggerable, and trigger runs the stored command or does nothing when none was given.
 */
package com.ralmevel.cloud.gui.actor.command;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.command.cmd.ICommand;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;

public abstract class CommandActor extends BaseActor {
	private static final String TAG = CommandActor.class.getSimpleName();
	private ICommand command;

	protected CommandActor(Skin skin, Class<? extends BaseActorStyle> style, ICommand command) {
		super(skin, style);
		this.command = command;
        setTriggerable(true);
	}

    @Override
    public void trigger() {
        if (command != null) {
            command.run();
        }
    }
}
