/*
 * Seek bar for remote-control use; it is focusable but leaves directional keys alone until
 * activated. Releasing OK, as judged by Constants.isOK, toggles an active mode. While active, keys
 * other than OK and back go to the normal seek bar handling, and back leaves the mode. While
 * inactive, non-OK keys are not consumed, so they can move focus elsewhere. updateState picks the
 * progress and thumb drawables from the active flag and focus, and runs after every setter, focus
 * change and toggle.
 */
package com.ralmevel.cloud.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.ralmevel.cloud.gui.utils.Constants;

public class TVSeekBar extends AppCompatSeekBar {

    public void setNormalProgressDrawable(Drawable normalProgressDrawable) {
        this.normalProgressDrawable = normalProgressDrawable;
        updateState();
    }

    private Drawable normalProgressDrawable;
    private Drawable normalThumbDrawable;

    private Drawable highlightProgressDrawable;
    private Drawable highlightThumbDrawable;

    /**
     * isActive is the adjusting mode toggled by OK. hasFocus mirrors the last focus change
     * reported to this view.
     */
    private boolean isActive = false;
    private boolean hasFocus = false;

    public TVSeekBar(Context context) {
        super(context);
        initializeView();
    }

    public TVSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public TVSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    private void initializeView() {
        // Focusable so a remote can reach the bar without touch.
        setFocusable(true);
    }

    public Drawable getNormalProgressDrawable() {
        return normalProgressDrawable;
    }

    public void setNormalThumbDrawable(Drawable normalThumbDrawable) {
        this.normalThumbDrawable = normalThumbDrawable;
        updateState();
    }

    public Drawable getNormalThumbDrawable() {
        return normalThumbDrawable;
    }
    public void setHighlightProgressDrawable(Drawable highlightProgressDrawable) {
        this.highlightProgressDrawable = highlightProgressDrawable;
        updateState();
    }

    public Drawable getHighlightProgressDrawable() {
        return highlightProgressDrawable;
    }
    public void setHighlightThumbDrawable(Drawable highlightThumbDrawable) {
        this.highlightThumbDrawable = highlightThumbDrawable;
        updateState();
    }

    public Drawable getHighlightThumbDrawable() {
        return highlightThumbDrawable;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * OK is always consumed here without calling the base class; onKeyMultiple and onKeyDown
     * repeat the same rule.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean consume = true;
        if (!Constants.isOK(keyCode)) {
            if (isActive) {
                // Back while active is consumed here and acted on at key-up, where it ends the
                // active mode.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    consume = super.onKeyLongPress(keyCode, event);
                }
            } else {
                consume = false;
            }
        }
        return consume;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        boolean consume = true;
        if (!Constants.isOK(keyCode)) {
            if (isActive) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    consume = super.onKeyMultiple(keyCode, repeatCount, event);
                }
            } else {
                consume = false;
            }
        }
        return consume;
    }

    /**
     * Toggling on key-up means one press flips the mode once, even though onKeyDown also consumes
     * OK. Example: OK up sets active, a right key then reaches the base seek bar, and back up
     * clears active; while inactive, the right key returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consume = true;
        if (Constants.isOK(keyCode)) {
            isActive = !isActive;
            updateState();
        } else if (isActive) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                isActive = false;
                updateState();
            } else {
                consume = super.onKeyUp(keyCode, event);
            }
        } else {
            consume = false;
        }
        return consume;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = true;
        if (!Constants.isOK(keyCode)) {
            if (isActive) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    consume = super.onKeyDown(keyCode, event);
                }
            } else {
                consume = false;
            }
        }
        return consume;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Recorded before updateState so the progress drawable reflects the new focus.
        this.hasFocus = gainFocus;
        updateState();
    }

    /**
     * Active: highlight progress and highlight thumb. Inactive: highlight progress only when
     * focused, and always the normal thumb. Setters call this too, so a field still null is
     * applied as null.
     */
    private void updateState() {
        if (isActive) {
            setProgressDrawable(highlightProgressDrawable);
            setThumb(highlightThumbDrawable);
        } else {
            if (hasFocus) {
                setProgressDrawable(highlightProgressDrawable);
            } else {
                setProgressDrawable(normalProgressDrawable);
            }
            setThumb(normalThumbDrawable);
        }
    }
}
