/*
 * Button whose background is chosen from four drawables by two flags: its checked state and
 * whether it has focus. Every setter and each focus change calls updateDrawable, which picks the
 * matching drawable and applies it as the background. The visible state therefore follows the
 * latest change. The checked state changes only through setChecked; clicks do not toggle it here.
 */
package com.ralmevel.cloud.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TwoStateButton extends AppCompatButton {

    /**
     * The drawables start null. The first setter call already applies the current choice, which
     * stays null until the matching drawable is set.
     */
    private boolean checked = false;
    private Drawable checkedDrawable;
    private Drawable checkedHighlightDrawable;
    private Drawable normalDrawable;
    private Drawable normalHighlightDrawable;

    public TwoStateButton(Context context) {
        super(context);
    }

    public TwoStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateDrawable();
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setCheckedDrawable(Drawable checkedDrawable) {
        this.checkedDrawable = checkedDrawable;
        updateDrawable();
    }

    public Drawable getCheckedDrawable() {
        return checkedDrawable;
    }

    public void setCheckedHighlightDrawable(Drawable checkedHighlightDrawable) {
        this.checkedHighlightDrawable = checkedHighlightDrawable;
        updateDrawable();
    }

    public Drawable getCheckedHighlightDrawable() {
        return checkedHighlightDrawable;
    }

    public void setNormalDrawable(Drawable normalDrawable) {
        this.normalDrawable = normalDrawable;
        updateDrawable();
    }

    public Drawable getNormalDrawable() {
        return normalDrawable;
    }

    public void setNormalHighlightDrawable(Drawable normalHighlightDrawable) {
        this.normalHighlightDrawable = normalHighlightDrawable;
        updateDrawable();
    }

    public Drawable getNormalHighlightDrawable() {
        return normalHighlightDrawable;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Runs after the base class, so isFocused already reports the new focus when the drawable
        // is chosen.
        updateDrawable();
    }

    /**
     * Example: checked and focused gives checkedHighlightDrawable; unchecked and unfocused gives
     * normalDrawable.
     */
    private Drawable getCurrentDrawable() {
        boolean focus = isFocused();
        boolean checked = this.checked;
        Drawable drawable = checked ? (focus ? checkedHighlightDrawable : checkedDrawable) : (focus ? normalHighlightDrawable : normalDrawable);
        return drawable;
    }

    private void updateDrawable() {
        Drawable drawable = getCurrentDrawable();
        setBackgroundDrawable(drawable);
        // postInvalidate requests a redraw and may be called from any thread.
        postInvalidate();
    }
}
