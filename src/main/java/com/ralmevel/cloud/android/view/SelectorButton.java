/*
 * Swaps the button background between a default and a highlighted drawable as focus changes, and
 * redraws after each swap; either drawable may be set at any time.
 */
package com.ralmevel.cloud.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button whose background follows focus: the highlighted drawable while focused, the default one
 * otherwise.
 */
public class SelectorButton extends AppCompatButton {

    private Drawable defaultDrawable;
    private Drawable highlightedDrawable;

    public SelectorButton(Context context) {
        super(context);
        initializeView();
    }

    public SelectorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public SelectorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    private void initializeView() {
        // Must be focusable to take part in the D-pad focus chain.
        setFocusable(true);
    }

    /**
     * Applies at once, so setting the drawables after focus is gained still shows the right one.
     */
    public void setDefaultDrawable(Drawable defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
        updateDrawable();
    }

    public void setHighlightedDrawable(Drawable highlightedDrawable) {
        this.highlightedDrawable = highlightedDrawable;
        updateDrawable();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // super runs first so isFocused() already reports the new state.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDrawable();
    }

    private void updateDrawable() {
        // A null drawable for the current state clears the background; postInvalidate may be
        // called from any thread.
        setBackgroundDrawable(isFocused() ? highlightedDrawable : defaultDrawable);
        postInvalidate();
    }
}
