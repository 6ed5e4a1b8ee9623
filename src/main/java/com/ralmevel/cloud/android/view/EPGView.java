/*
 * Inflates the epg_view layout into this view and binds its logo image and four text views to the
 * fields inherited from AbstractEPGView; every constructor does this after the super call.
 */
package com.ralmevel.cloud.android.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wifilive.app.R;

/**
 * EPG row built from the epg_view layout: the channel logo and four texts (program state, start
 * time, title, description).
 */
public class EPGView extends AbstractEPGView {

    public EPGView(@NonNull Context context) {
        super(context);
        initializeView();
    }

    public EPGView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public EPGView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    private void initializeView() {
        // Passing this as root attaches the layout's children here, so the findViewById calls
        // below find them; it must run before any field is read.
        inflate(getContext(), R.layout.epg_view, this);
        imageView = (ImageView) findViewById(R.id.epgImage);
        textView1 = (TextView) findViewById(R.id.epgText1);
        textView2 = (TextView) findViewById(R.id.epgText2);
        textView3 = (TextView) findViewById(R.id.epgText3);
        textView4 = (TextView) findViewById(R.id.epgText4);
    }
}
