/*
 * Wraps another scene2d Action so that an exception thrown from its act is logged and counted as
 * completion rather than escaping the owner's act loop. Actor and target assignment, restart and
 * reset are forwarded to the wrapped action, so it behaves as if it were attached directly.
 */
package com.ralmevel.cloud.gui.actor.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class ExceptionSafeAction extends Action {
    private static final String TAG = ExceptionSafeAction.class.getSimpleName();

    /**
     * Latches once the wrapped action completes or throws. After that, act never calls the wrapped
     * action again and keeps returning true; only restart clears it.
     */
    private boolean finished = false;
    private final Action proxedTarget;

    public ExceptionSafeAction(Action proxedTarget) {
        this.proxedTarget = proxedTarget;
    }

    @Override
    public boolean act(float delta) {
        // With no wrapped action, act returns true on the first frame, so the owner drops it at
        // once.
        boolean result = true;
        if (!finished && proxedTarget != null) {
            try {
                finished = proxedTarget.act(delta);
            } catch (Exception e) {
                GdxUtils.error(TAG, "act", e);
                // A failure ends the action, so the owner removes it instead of retrying the
                // faulty step every frame.
                finished = true;
            }
            result = finished;
        }
        return result;
    }

    @Override
    public void setActor(Actor actor) {
        super.setActor(actor);
        if (proxedTarget != null) {
            proxedTarget.setActor(actor);
        }
    }

    @Override
    public void setTarget(Actor target) {
        super.setTarget(target);
        if (proxedTarget != null) {
            proxedTarget.setTarget(target);
        }
    }

    @Override
    public void restart() {
        super.restart();
        finished = false;
        if (proxedTarget != null) {
            proxedTarget.restart();
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (proxedTarget != null) {
            proxedTarget.reset();
        }
    }
}
