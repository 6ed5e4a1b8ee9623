/*
 * A poolable scene2d actor that renders one programme card of an EPG grid: a title label, a time
 * label and up to three status icons. setData binds an EpgCardObject by copying its EPG, schedule
 * and channel, recomputing the time text, preloading fonts and calling postUpdate, while reset
 * unbinds it so the actor can be reused from a pool. The overrides prepareFont, updateContent and
 * drawContent each receive the active style, which getCurrentSkin swaps for "current" variants
 * while the programme is airing. updateCurrentTime and setCurrentTime request a refresh only when
 * that airing state actually flips.
 */
package com.ralmevel.cloud.gui.actor.epg;

import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.entity.Schedule;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pool;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.action.Ticker;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.epg.data.EpgCardObject;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.EPGCardActorStyle;
import com.ralmevel.cloud.gui.actor.utils.ActorUtils;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import java.util.Calendar;

public class EPGCardActor extends BaseActor implements Pool.Poolable {

    private static final String TAG = EPGCardActor.class.getSimpleName();
    /**
     * Style names looked up in the skin for a card whose programme is airing, plain or
     * highlighted.
     */
    public static final String STATE_CURRENT = "current";
    public static final String STATE_CURRENT_HIGHLIGHT = "current_highlight";

    private Drawable cat;

    private Drawable rem;

    private Drawable rec;

    private EpgCardObject data;

    /**
     * Icon geometry computed in updateContent; iconX is a moving draw cursor that drawContent puts
     * back to iconStartX after each frame.
     */
    private float iconH;

    private float iconStartX;
    private float iconW;

    private float iconX;

    private float iconY;

    private Label labelTime;
    private Label labelTitle;
    private String time;
    private boolean isCurrentTime;
    /**
     * Both label styles are reused and mutated on every update, so existing labels only need
     * setStyle rather than being rebuilt.
     */
    private Label.LabelStyle textStyle = new Label.LabelStyle();
    private Label.LabelStyle titleStyle = new Label.LabelStyle();
    private EPG epg;
    private Schedule schedule;
    private long channel_lcn_id;

    /**
     * Without bound data the card shows an empty title and an empty time until setData is called.
     */
    public EPGCardActor(Skin skin, EPG epg, Schedule schedule, long _channel_lcn_id) {
        super(skin, EPGCardActorStyle.class);

        this.epg = epg;
        this.schedule = schedule;
        this.channel_lcn_id = _channel_lcn_id;

        initializeEPGCard();
    }


    public void setData(EpgCardObject data) {
        // The justLoaded flag is read and then cleared, so the animation branch runs only on the
        // first bind of a given object.
        boolean needRunAnimation = data.justLoaded;
        data.justLoaded = false;
        this.epg = data.epg;
        this.schedule = data.schedule;
        this.data = data;
        // Marks the object as held by this actor; reset clears the flag when the actor goes back
        // to the pool.
        this.data.binding = true;
        this.channel_lcn_id = data.channel_lcn_id;
        _tileY = data.index_y;
        // Must run before the font loading below because it sets the time string those calls use.
        initializeEPGCard();

        String title = getTitle();
        FontStorage fontStorage = getFontStorage();
        EPGCardActorStyle style = getCurrentSkin();
        fontStorage.loadFontForString(title, style.headerStyle);
        fontStorage.loadFontForString(time, style.textStyle);

        if (needRunAnimation) {
            startAnimation();
        }

        postUpdate();
    }

    public EpgCardObject getData() {
        return data;
    }

    @Override
    public <T extends BaseActorStyle> T getCurrentSkin() {
        // The skin is fetched lazily, so a style lookup before it is assigned still works.
        if (this.skin == null) {
            this.skin = getSkin();
        }

        // Airing and highlighted gives STATE_CURRENT_HIGHLIGHT, airing alone gives STATE_CURRENT,
        // and everything else falls back to the base style.
        return isCurrentTime ? (isHighlight() ? (T)skin.get(STATE_CURRENT_HIGHLIGHT, skinClass) : (T)skin.get(STATE_CURRENT, skinClass)) : super.getCurrentSkin();
    }

    private void initializeEPGCard() {
        setTriggerable(true);

        // With no data the time text is empty, matching the empty title from getTitle.
        if (data != null) {
            Calendar calendar = RalmevelApp.getInstance().getCalendar();
            calendar.setTimeInMillis(data.start() * 1000L);

            time = data.timeToString();
        } else {
            time = "";
        }
    }

    @Override
    protected void prepareFont(BaseActorStyle skin) {
        super.prepareFont(skin);

        EPGCardActorStyle style = (EPGCardActorStyle) skin;
        FontStorage fontStorage = getFontStorage();

        fontStorage.loadFontForString(getTitle(), style.headerStyle);
        fontStorage.loadFontForString(time, style.textStyle);
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);

        EPGCardActorStyle style = (EPGCardActorStyle) skin;
        this.cat = style.cat;
        this.rem = style.rem;
        this.rec = style.rec;

        // The text size derived from the card height also serves as the row height of both labels
        // below.
        float fontSize = style.textStyle.getTextSize(getHeight());

        String title = getTitle();

        FontStorage fontStorage = getFontStorage();

        this.titleStyle.font = fontStorage.getFont(style.headerStyle);
        this.titleStyle.fontColor = style.headerStyle.fontColor;

        this.textStyle.font = fontStorage.getFontForString(time, style.textStyle);
        this.textStyle.fontColor = style.textStyle.fontColor;

        if (labelTitle == null){
            labelTitle = new Label(getTitle(), titleStyle);
            labelTitle.setEllipsis(true);
            addActor(labelTitle);
        } else {
            labelTitle.setStyle(titleStyle);
            labelTitle.setText(title);
        }
        labelTitle.layout();

        if (labelTime == null){
            labelTime = new Label(time, textStyle);
            labelTime.setEllipsis(true);
            addActor(labelTime);
        } else {
            labelTime.setStyle(textStyle);
            labelTime.setText(time);
        }

        labelTime.layout();

        // Worked layout: width 200, height 100, indent 10, icon 20, font 15 gives iconY 70, the
        // time row at y 55 and the title at y 40, both 180 wide, so icons sit on top with time and
        // title stacked beneath them.
        float indX = style.getIndent(getWidth(), getHeight());

        iconW = style.getIconSize(getWidth(), getHeight());
        iconH = iconW;

        iconX = indX;
        iconStartX = indX;
        iconY = getHeight() - iconH - indX;


        labelTime.setPosition(indX, iconY - fontSize);
        labelTime.setSize(getWidth() - 2 * indX, fontSize);

        labelTitle.setPosition(indX, iconY - 2 * fontSize);
        labelTitle.setSize(getWidth() - 2 * indX, fontSize);
    }


    private void startAnimation() {

    }

    private boolean titleIsEllipse() {
        // The title counts as cut off when its laid-out width is smaller than the width its full
        // text prefers.
        return  labelTitle != null && labelTitle.getWidth() < labelTitle.getPrefWidth();
    }


    @Override
    public void startHighlightAnimate() {
        // Scrolling starts only for a truncated title: a 2 second pause and then the ticker,
        // repeated forever until stopHighlightAnimate clears the label's actions.
        if (titleIsEllipse()) {
            if (labelTitle != null) {
                Ticker actionTicker = new Ticker(10.F, labelTitle.getText().toString());
                actionTicker.setActor(labelTitle);
                final SequenceAction sequenceAction = Actions.sequence(Actions.delay(2.0f), actionTicker);
                ActorUtils.addExceptionSafeAction(labelTitle, Actions.forever(sequenceAction));
            }
        }
    }

    @Override
    public void stopHighlightAnimate() {
        if (labelTitle != null) labelTitle.clearActions();
    }


    public boolean isDuringThisTime(long timeInSec) {
        // The start bound is inclusive and the end bound exclusive, so a card is current at its
        // exact start second but not at its end second.
        return data != null && data.quantity_start <= timeInSec && timeInSec < data.quantity_start + data.quantity_duration;
    }

    private String getTitle() {
        if (data == null) return "";
        else {
            // A parental-control block replaces the real title with a translated lock message;
            // schedule is the one copied from the bound data.
            if (RalmevelApp.parent().isContentBlocked(schedule.age_rating)) {
                return tr("locked_by_parent_control");
            }
            return data.title();
        }
    }

    @Override
    protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
        super.drawContent(skin, batch, parentAlpha);

        try {

            // Icons go left to right; with iconW 20 and start 10, the reminder is drawn at 10 and
            // the cursor moves to 36, the 30-wide record icon is drawn at 36 and the cursor moves
            // to 72, where catch-up is drawn.
            if (rem != null && data.hasReminder(RalmevelApp.reminders())) {
                rem.draw(batch, iconX, iconY, iconW, iconH);
                iconX += 1.3f * iconW;
            }

            if (rec != null && data.hasRecord(RalmevelApp.records())) {
                rec.draw(batch, iconX, iconY, iconW * 1.5f, iconH );
                iconX += 1.3f * iconW + 0.5f * iconW;
            }

            if (cat != null && data.hasCatchup()) {
                cat.draw(batch, iconX, iconY, iconW, iconH);
            }

            // Putting the cursor back here keeps icons from drifting right on every frame.
            iconX = iconStartX;

        } catch (Exception e) {
            GdxUtils.log(TAG, "drawContent: ", e);
        }

    }

    public boolean isCurrentTime() {
        return isCurrentTime;
    }

    public void setCurrentTime(boolean currentTime) {
        // The comparison skips postUpdate when the state is unchanged, so repeated calls with the
        // same value cost nothing.
        if (isCurrentTime != currentTime) {
            isCurrentTime = currentTime;
            postUpdate();
        }
    }

    public void updateCurrentTime(long ms) {
        // Reuses the window test of isDuringThisTime, so a card with no data never becomes
        // current.
        boolean willBeSsCurrentTime = isDuringThisTime(ms);
        if (isCurrentTime != willBeSsCurrentTime) {
            isCurrentTime = willBeSsCurrentTime;
            postUpdate();
        }
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public long getChannelLcnID() {
        return channel_lcn_id;
    }

    public EPG getEpg() {
        return epg;
    }

    @Override
    public void reset() {
        // Unbinds and clears the highlight so a pooled actor carries no state into its next
        // setData.
        if (data != null) data.binding = false;
        data = null;
        if (isHighlight()) setHighlight(false);
    }

}
