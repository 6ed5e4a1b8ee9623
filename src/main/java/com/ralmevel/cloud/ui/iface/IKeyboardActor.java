/*
 * Defines scene2d actors that keyboard navigation can highlight, activate and deactivate. A
 * listener typed to the actor receives each deactivation, with a flag telling soft from full
 * deactivation.
 */
package com.ralmevel.cloud.ui.iface;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface IKeyboardActor<T extends Actor & IKeyboardActor> {
	IKeyboardActorListener<T> getKeyboardListener();

	void setKeyboardListener(IKeyboardActorListener<T> listener);

	boolean isHighlighted();

	boolean isActivated();

	boolean activate();

	void deactivate();

	void softDeactivate();

	void highlight();

	void unhighlight();

	public interface IKeyboardActorListener<T extends Actor> {
		void onDeactivated(T actor, boolean soft);
	}
}
