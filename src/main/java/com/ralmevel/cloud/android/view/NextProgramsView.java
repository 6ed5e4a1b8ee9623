/*
 * Shows up to three schedule entries, labelled current, next and the one after, using three EPG
 * views inflated from a layout. Every constructor runs initializeView, which inflates the layout,
 * looks up the views and sets their translated titles and logo visibility; only the first view
 * shows a channel logo. setScheduleList copies the given list and hands its first three items to
 * the views in order. Any view without an entry gets null so it clears itself. Translations are
 * looked up per class through the localization helper.
 */
package com.ralmevel.cloud.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Schedule;
import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import tv.wifilive.app.R;

public class NextProgramsView extends FrameLayout implements ITranslate {

    private AbstractEPGView epgView1;
    private AbstractEPGView epgView2;
    private AbstractEPGView epgView3;

    /**
     * Private copy of the last list given. Items past the third are kept but not shown.
     */
    @NonNull
    private final List<Schedule> scheduleList = new ArrayList<>();

    public NextProgramsView(@NonNull Context context) {
        super(context);
        initializeView();
    }

    public NextProgramsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public NextProgramsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NextProgramsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView();
    }

    private void initializeView() {
        setBackgroundColor(Color.CLEAR.toIntBits());
        // The next_program_view layout must hold AbstractEPGView instances under epg1, epg2 and
        // epg3. A missing id leads to a NullPointerException below, and a view of another type to
        // a ClassCastException.
        inflate(getContext(), R.layout.next_program_view, this);
        epgView1 = (AbstractEPGView) findViewById(R.id.epg1);
        epgView2 = (AbstractEPGView) findViewById(R.id.epg2);
        epgView3 = (AbstractEPGView) findViewById(R.id.epg3);

        // Titles are set before any schedule, since AbstractEPGView writes its title only when a
        // schedule arrives.
        epgView1.setProgramStateTitle(tr("current"));
        epgView2.setProgramStateTitle(tr("next"));
        epgView3.setProgramStateTitle(tr("next_next"));
        epgView1.setImageViewVisible(true);
        epgView2.setImageViewVisible(false);
        epgView3.setImageViewVisible(false);
    }

    /**
     * Copying into the owned list means later changes to the caller's list do not reach this view.
     * Example: a two-item list fills views one and two and clears the third.
     */
    public void setScheduleList(@NonNull List<Schedule> scheduleList) {
        this.scheduleList.clear();
        this.scheduleList.addAll(scheduleList);

        if (this.scheduleList.size() > 0) {
            epgView1.setSchedule(this.scheduleList.get(0));
        } else {
            epgView1.setSchedule(null);
        }

        if (this.scheduleList.size() > 1) {
            epgView2.setSchedule(this.scheduleList.get(1));
        } else {
            epgView2.setSchedule(null);
        }

        if (this.scheduleList.size() > 2) {
            epgView3.setSchedule(this.scheduleList.get(2));
        } else {
            epgView3.setSchedule(null);
        }
    }

    /**
     * Returns the internal list itself, so changing it alters the stored list without updating the
     * views.
     */
    @NonNull
    public List<Schedule> getScheduleList() {
        return scheduleList;
    }


    /**
     * Keys are looked up under this class, as with tr("current") for the first view's title.
     */
    @Override
    public String tr(String... path) {
        return LF.tr(getClass(), path);
    }

    @Override
    public String trd(String defaultValue, String... path) {
        return LF.trd(getClass(), defaultValue, path);
    }
}
