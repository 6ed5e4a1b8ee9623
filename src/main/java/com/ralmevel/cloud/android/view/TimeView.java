/*
 * Horizontal row of three white text labels, created in code and added in order, with a setter for
 * each label's text.
 */
package com.ralmevel.cloud.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Three time labels in a row: position, remaining time and duration.
 */
public class TimeView extends LinearLayout {

    private TextView time1;
    private TextView time2;
    private TextView time3;

    public TimeView(Context context) {
        super(context);
        initializeView();
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    private void initializeView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Added left to right, so time1 is the first label shown.
        time1 = addLabel();
        time2 = addLabel();
        time3 = addLabel();
    }

    private TextView addLabel() {
        TextView label = new TextView(getContext());
        label.setTextColor(Color.WHITE);
        // Padding is in raw pixels, eight on each side, so it looks smaller on denser screens.
        label.setPadding(8, 0, 8, 0);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    /**
     * Each setter replaces the text of one label and, like any view change, must run on the UI
     * thread.
     */
    public void setTime1Text(String text) {
        time1.setText(text);
    }

    public void setTime2Text(String text) {
        time2.setText(text);
    }

    public void setTime3Text(String text) {
        time3.setText(text);
    }
}
