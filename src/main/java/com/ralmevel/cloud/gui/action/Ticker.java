package com.ralmevel.cloud.gui.action;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Marquee for a label: over the duration the text scrolls one full turn, then the original text
 * comes back. The original text is also restored when the action is taken off the label.
 */
public class Ticker extends TemporalAction {
    private static final String GAP = "     ";

    private final String text;
    private final String loop;
    private int shift = -1;

    public Ticker(float duration, String text) {
        super(duration);
        this.text = text;
        this.loop = text + GAP;
    }

    @Override
    protected void update(float percent) {
        int s = Math.min((int) (percent * loop.length()), loop.length() - 1);
        if (s != shift && target instanceof Label) {
            shift = s;
            ((Label) target).setText(loop.substring(s) + loop.substring(0, s));
        }
    }

    @Override
    protected void end() {
        restore();
    }

    @Override
    public void restart() {
        super.restart();
        shift = -1;
    }

    @Override
    public void setActor(Actor actor) {
        if (actor == null) {
            restore();
        }
        super.setActor(actor);
    }

    private void restore() {
        if (target instanceof Label) {
            ((Label) target).setText(text);
        }
        shift = -1;
    }
}
