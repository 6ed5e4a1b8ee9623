/*
 * Keyboard navigation for a group of actors: each registered actor has a TransitionInfo naming the
 * actors reached by UP, DOWN, LEFT and RIGHT, plus a next actor. keyUp moves the highlight along
 * those links with the arrow keys, while BACK or an OK key flips the highlighted IKeyboardActor
 * between activated and deactivated through posted runnables. Each highlighted IKeyboardActor gets
 * deactivationListener; when it reports deactivation, the group either activates its next actor or
 * deactivates it. Links are one-way: setting B as A's down does not make A the up of B.
 */
package com.ralmevel.cloud.ui.group;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.base.BaseGroup;
import com.ralmevel.cloud.gui.actor.skin2.BaseGroupStyle;
import com.ralmevel.cloud.gui.actor.skin2.BaseUIGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.utils.Constants;
import com.ralmevel.cloud.ui.iface.IKeyboardActor;

import java.util.HashMap;
import java.util.Map;

public class BaseUIGroup extends BaseGroup {
	/**
	 * One entry per registered actor; a null link means no move in that direction.
	 */
	private static class TransitionInfo {
		public Actor self;
		public Actor up;
		public Actor down;
		public Actor left;
		public Actor right;
		public Actor next;
		
		public Actor getActorForDirection(int keycode) {
			Actor actor;
    		switch (keycode) {
    			case Keys.UP: actor = up; break;
    			case Keys.DOWN: actor = down; break;
    			case Keys.LEFT: actor = left; break;
    			case Keys.RIGHT: actor = right; break;
    			// handleMoving passes only arrow keys, so keyUp never uses the self branch.
    			default: actor = self; break;
    		}
    		
    		return actor;
		}
	}
	
	
	private final Map<Actor, TransitionInfo> transitionInfoMap = new HashMap<Actor, TransitionInfo>();
	private Actor defaultHighlightedActor;
	private Actor highlightedActor;
	
	private final IKeyboardActor.IKeyboardActorListener<Actor> deactivationListener = new IKeyboardActor.IKeyboardActorListener<Actor>() {
		@Override
		public void onDeactivated(Actor sender, boolean wantToNext) {
			// Actors highlighted earlier keep this listener after losing the highlight, so reports
			// from anything but the current actor are ignored.
			if (sender != highlightedActor) return;
			
			if (wantToNext) {
				internalHandleNext();
			} else {
				internalDeactivate();
			}
		}
	};
	
	protected BaseUIGroup(Skin skin, Class<? extends BaseGroupStyle> skinClazz) {
		super(skin, skinClazz);
	}
	
	public BaseUIGroup(Skin skin) {
		this(skin, BaseUIGroupStyle.class);
	}
	
	@Override public boolean getFixedYInMoveCameraBy() { return true; }
	@Override public boolean getFixedXInMoveCameraBy() { return true; }
	
	@Override
	protected void initializeGroup() {
	}
	
	private void handleMoving(int keycode) {
		// With nothing highlighted, the first arrow press only highlights the default actor and
		// does not follow a link.
		if (highlightedActor == null) {
			if (defaultHighlightedActor != null) {
				internalSetHighlightActor(defaultHighlightedActor, false);
			}
			return;
		}
		
		TransitionInfo info = transitionInfoMap.get(highlightedActor);
		if (info == null) return;
		
		Actor newActor = info.getActorForDirection(keycode);
		
		// Null and invisible targets are skipped and the highlight stays where it is; nothing
		// searches past an invisible actor.
		if (newActor != null && newActor.isVisible()) {
			internalSetHighlightActor(newActor, false);
		}
	}
	
	private void internalDeactivate() {
		if (highlightedActor instanceof IKeyboardActor) {
			if (((IKeyboardActor<?>)highlightedActor).isActivated()) {
				((IKeyboardActor<?>)highlightedActor).deactivate();
			}
		}
	}
	
	private void internalHandleNext() {
		TransitionInfo info = transitionInfoMap.get(highlightedActor);
		if (info == null) {
			internalDeactivate();
			return;
		}
		
		// A null or non-keyboard next actor ends navigation by deactivating the current actor
		// instead.
		Actor next = info.next;
		if (next instanceof IKeyboardActor) {
			// The actor being left goes through softDeactivate rather than deactivate during the
			// hand-off to next.
			internalSetActivatedActor(next, true);
		} else {
			internalDeactivate();
		}
	}
	
	@Override
	public boolean keyDown(int keycode) {
		return super.keyDown(keycode);
	}
	
	@Override
	public boolean keyUp(int keycode) {
		final boolean result;
		if (keycode == Keys.LEFT 
		||  keycode == Keys.RIGHT
		||  keycode == Keys.UP
		||  keycode == Keys.DOWN
		) {
			this.handleMoving(keycode);
			
			result = true;
		} else if (keycode == Keys.BACK) {
			// Back toggles the activation state of the highlighted actor
			if (highlightedActor instanceof IKeyboardActor) {
				final IKeyboardActor<?> keyboardActor = (IKeyboardActor<?>)highlightedActor;
				if (keyboardActor.isActivated()) {
					// Activation changes are handed to GdxUtils.postRunnable rather than run
					// inside the key handler.
					GdxUtils.postRunnable(new Runnable() {
						@Override
						public void run() {
							keyboardActor.deactivate();
						}
					});
				} else {
					GdxUtils.postRunnable(new Runnable() {
						@Override
						public void run() {
							keyboardActor.activate();
						}
					});
				}
			}
			result = true;
		} else if (Constants.isOK(keycode)) {
			if (highlightedActor instanceof IKeyboardActor) {
				final IKeyboardActor<?> keyboardActor = (IKeyboardActor<?>)highlightedActor;
				if (keyboardActor.isActivated()) {
					GdxUtils.postRunnable(new Runnable() {
						@Override
						public void run() {
							// Both conditions are checked again when the runnable runs, since the
							// highlight or activation may have changed after it was posted.
							if (keyboardActor != highlightedActor) return;
							if (keyboardActor.isActivated() == false) return;
							keyboardActor.deactivate();
						}
					});
				} else {
					GdxUtils.postRunnable(new Runnable() {
						@Override
						public void run() {
							keyboardActor.activate();
						}
					});
				}
			}
			result = true;
		} else {
			// Keys other than arrows, BACK and OK keys go to BaseGroup.
			result = super.keyUp(keycode);
		}
		
		return result;
	}
	
	@Override
	public boolean keyTyped(char key) {
		return super.keyTyped(key);
	}
	
	private void internalSetHighlightActor(Actor newActor, boolean softDeactivate) {
		if (newActor == highlightedActor) return;
		
		// An activated old actor is deactivated, softly when softDeactivate is true, and is then
		// unhighlighted.
		if (highlightedActor instanceof IKeyboardActor) {
			@SuppressWarnings("unchecked")
			IKeyboardActor<?> kb = (IKeyboardActor<?>)highlightedActor;
			
			if (kb.isActivated()) {
				if (softDeactivate) {
					kb.softDeactivate();
				} else {
					kb.deactivate();
				}
			}
			
			kb.unhighlight();
		}
		
		highlightedActor = newActor;
		
		if (highlightedActor instanceof IKeyboardActor) {
			((IKeyboardActor<?>)highlightedActor).highlight();
			((IKeyboardActor)highlightedActor).setKeyboardListener(this.deactivationListener);
		}
	}
	
	private void internalSetActivatedActor(Actor newActor, boolean softDeativate) {
		if (newActor != highlightedActor) {
			internalSetHighlightActor(newActor, softDeativate);
		}
		
		// activate is called even when the actor was already highlighted and active.
		if (newActor instanceof IKeyboardActor) {
			((IKeyboardActor<?>)newActor).activate();
		}
	}
	
	/**
	 * Creates the entry on first use with self set, so the setup methods can be called in any
	 * order for the same actor.
	 */
	private TransitionInfo ensureTransitionInfo(Actor actor) {
		TransitionInfo info = transitionInfoMap.get(actor);
		if (info == null) {
			info = new TransitionInfo();
			info.self = actor;
			transitionInfoMap.put(actor, info);
		}
		return info;
	}
	
	/**
	 * Replaces all five links at once, nulls included; the single-direction setters below change
	 * one link and keep the rest.
	 */
	public void setupTransitions(Actor actor, Actor up, Actor down, Actor left, Actor right, Actor next) {
		TransitionInfo info = ensureTransitionInfo(actor);
		info.up = up;
		info.down = down;
		info.left = left;
		info.right = right;
		info.next = next;
	}
	
	public void setupTopActor(Actor actor, Actor top) {
		TransitionInfo info = ensureTransitionInfo(actor);
		info.up = top;
	}
	
	public void setupBottomActor(Actor actor, Actor bottom) {
		TransitionInfo info = ensureTransitionInfo(actor);
		info.down = bottom;
	}
	
	public void setupLeftActor(Actor actor, Actor left) {
		TransitionInfo info = ensureTransitionInfo(actor);
		info.left = left;
	}
	
	public void setupRightActor(Actor actor, Actor right) {
		TransitionInfo info = ensureTransitionInfo(actor);
		info.right = right;
	}
	
	public void setupNextActor(Actor actor, Actor next) {
		TransitionInfo info = ensureTransitionInfo(actor);
		info.next = next;
	}
	
	/**
	 * Used only when an arrow key arrives with nothing highlighted.
	 */
	public void setDefaultHighlightedActor(Actor defaultHighlightedActor) {
		this.defaultHighlightedActor = defaultHighlightedActor;
	}
}
