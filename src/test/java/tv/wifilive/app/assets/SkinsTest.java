/*
 * Starts the app and collects three skins: the app skin and the EPG skin from RalmevelApp, and
 * SkinUtils' UI skin. It asserts named style entries and positive group margins in them. It then
 * builds sample entities from JSON and registers one channel with the data manager and the records
 * manager. Each actor factory goes through check, which mounts the actor on the current screen's
 * stage, draws it, highlights it, draws it again and removes it. check collects failures instead
 * of throwing, so a single run reports every broken style at once.
 */
package tv.wifilive.app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Notification;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Reminder;
import com.galleza.ralmevel.api.entity.Schedule;
import com.google.gson.Gson;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.NumberActor;
import com.ralmevel.cloud.gui.actor.StatusBarActor;
import com.ralmevel.cloud.gui.actor.TextActor;
import com.ralmevel.cloud.gui.actor.TileActor;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.channels.ChannelActor;
import com.ralmevel.cloud.gui.actor.command.asset.BannerAssetActor;
import com.ralmevel.cloud.gui.actor.command.asset.TextAssetActor;
import com.ralmevel.cloud.gui.actor.command.cmd.AssetCommand;
import com.ralmevel.cloud.gui.actor.common.ImageActor;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.common.LabelActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.common.PopupActor;
import com.ralmevel.cloud.gui.actor.common.RotatableLabelImageActor;
import com.ralmevel.cloud.gui.actor.epg.EPGCardActor;
import com.ralmevel.cloud.gui.actor.epg.EPGChannelActor;
import com.ralmevel.cloud.gui.actor.epg.EPGInfoActor;
import com.ralmevel.cloud.gui.actor.favorite.FavoriteControllerActor;
import com.ralmevel.cloud.gui.actor.notification.NotificationActor;
import com.ralmevel.cloud.gui.actor.parent.ParentControlActor;
import com.ralmevel.cloud.gui.actor.parent.ParentControlChannelActor;
import com.ralmevel.cloud.gui.actor.purchase.PurchaseInfoActor;
import com.ralmevel.cloud.gui.actor.record.RecordActor;
import com.ralmevel.cloud.gui.actor.record.RecordControllerActor;
import com.ralmevel.cloud.gui.actor.record.RecordInfoActor;
import com.ralmevel.cloud.gui.actor.record.RecordSerialControllerActor;
import com.ralmevel.cloud.gui.actor.reminder.ReminderActor;
import com.ralmevel.cloud.gui.actor.reminder.ReminderControllerActor;
import com.ralmevel.cloud.gui.actor.reminder.ReminderInfoActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseGroupStyle;
import com.ralmevel.cloud.gui.actor.skin2.BaseUIGroupStyle;
import com.ralmevel.cloud.gui.actor.skin2.EPGCardGroupStyle;
import com.ralmevel.cloud.gui.actor.skin2.EPGGroupStyle;
import com.ralmevel.cloud.gui.actor.skin2.EmptyActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.skin2.VODCardGroupStyle;
import com.ralmevel.cloud.gui.actor.vod.InfoVODCard;
import com.ralmevel.cloud.managers.parent.SelectedChannelInfo;
import com.ralmevel.cloud.utils.SkinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;
import ua.com.integer.dde.res.screen.AbstractScreen;

/**
 * The shipped skins, atlases and font: the app starts (which loads the app skin, data/interface.pack, the font and
 * en.json), then one actor of every style class the screens use is built with the skin its screen gives it and drawn
 * plain and highlighted. A missing style entry, text style, font or region fails here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class SkinsTest {
    private static final Gson GSON = new Gson();
    private AppDriver app;
    /**
     * One "label: throwable" line per actor that failed; filled by check and only asserted empty
     * at the end, so one broken style does not hide those after it.
     */
    private final List<String> failures = new ArrayList<>();

    @After
    public void leave() {
        if (app != null) app.close();
    }

    @Test
    public void everyStyleBuildsAndDrawsItsActor() {
        // No screen wait is needed: check draws on whatever screen app.screen() returns at the
        // time it runs.
        app = AppDriver.start(false);
        RalmevelApp ralmevel = RalmevelApp.getInstance();
        Skin a = ralmevel.getAppSkin();
        Skin e = ralmevel.getAppEPGSkin();
        Skin ui = SkinUtils.uiSkin();
        // Skin.get throws for a name it lacks, so a missing entry fails on the call and
        // assertNotNull guards only against a null entry.
        assertNotNull(ui.getDrawable("cursor"));
        for (String name : new String[] {"default", "active", "inactive"}) {
            assertNotNull(ui.get(name, ScrollPane.ScrollPaneStyle.class));
        }
        // Both the app skin and the EPG skin must hold the tile and EPG card group styles with a
        // positive margin; the type's simple name is the failure message.
        for (Skin skin : new Skin[] {a, e}) {
            for (Class<? extends BaseGroupStyle> type : List.of(TileBaseGroupStyle.class, EPGCardGroupStyle.class)) {
                assertTrue(type.getSimpleName(), skin.get(type).margin > 0);
            }
        }
        // Styles that only one skin needs: the UI and VOD card groups in the app skin, the EPG
        // group in the EPG skin.
        assertTrue(a.get(BaseUIGroupStyle.class).margin > 0);
        assertTrue(a.get(VODCardGroupStyle.class).margin > 0);
        assertTrue(e.get(EPGGroupStyle.class).margin > 0);

        Drawable icon = ralmevel.getDrawableRegion("interface", "5");
        // Seconds, the unit of Schedule.start. With now = 10000, current runs from 9400 to 13000
        // and is on air, while later starts at 17200.
        long now = System.currentTimeMillis() / 1000;
        Schedule current = GSON.fromJson("{\"title\":\"News\",\"description\":\"Today\",\"start\":" + (now - 600)
                + ",\"duration\":3600}", Schedule.class);
        Schedule later = GSON.fromJson("{\"title\":\"Film\",\"start\":" + (now + 7200) + ",\"duration\":3600}",
                Schedule.class);
        // The EPG id 7 matches the channel's epg_channel_id, so the EPG card actors and the
        // channel refer to one guide entry.
        EPG epg = GSON.fromJson("{\"id\":7}", EPG.class);
        Channel channel = GSON.fromJson("{\"id\":7,\"title\":\"One\",\"epg_channel_id\":7,\"er_lcn\":1}", Channel.class);
        // the channel list InitScreen stores after sign-in (parental control and record toggles look channels up in it)
        Channel.ChannelsList channels = new Channel.ChannelsList();
        channels.add(channel);
        RalmevelApp.getDataManager().setChannels(channels);
        RalmevelApp.records().setChannelList(channels);
        Movie movie = GSON.fromJson("{\"id\":3,\"title\":\"Film\"}", Movie.class);
        // The callback does nothing; the asset actors only need a command to be built.
        AssetCommand command = new AssetCommand((parent, m) -> { });

        // app skin: main, settings, login, search, grids, channels, records, reminders, parental control, showcases
        check("MenuActor", () -> new MenuActor("Play", icon, a));
        check("LabelActor", () -> new LabelActor(a));
        check("LabelImageActor", () -> new LabelImageActor(a, "Nothing", "found", null));
        check("RotatableLabelImageActor", () -> new RotatableLabelImageActor(a, "Movies", null, null));
        check("InputActor", () -> new InputActor(a, "Login", "", ""));
        check("PopupActor", () -> new PopupActor(a, icon, "Title", "Text"));
        check("TextActor", () -> new TextActor(a));
        check("NumberActor", () -> new NumberActor(a, "Season", 1, 3));
        check("StatusBarActor", () -> new StatusBarActor(a, AppDriver.WIDTH, AppDriver.HEIGHT));
        check("TileActor", () -> new TileActor(a, movie));
        check("ChannelActor", () -> new ChannelActor(a, channel));
        check("ImageActor", () -> new ImageActor(a));
        check("InfoVODCard", () -> new InfoVODCard(a));
        check("PurchaseInfoActor", () -> new PurchaseInfoActor(a, "Text"));
        check("ReminderInfoActor", () -> new ReminderInfoActor(a, true));
        check("RecordInfoActor", () -> new RecordInfoActor(a, true));
        // The reminder and the record reuse later.start so they lie in the future; the record ends
        // 3600 s after it starts.
        check("ReminderActor", () -> new ReminderActor(a, GSON.fromJson("{\"id\":1,\"title\":\"News\",\"start\":"
                + later.start + ",\"duration\":3600}", Reminder.class)));
        check("RecordActor", () -> new RecordActor(a, GSON.fromJson("{\"id\":1,\"title\":\"News\",\"start_time\":"
                + later.start + ",\"end_time\":" + (later.start + 3600) + "}", Record.class)));
        check("FavoriteControllerActor", () -> new FavoriteControllerActor(a, 3));
        check("NotificationActor", () -> new NotificationActor(a, icon,
                GSON.fromJson("{\"id\":1,\"title\":\"Hello\",\"text\":\"World\"}", Notification.class)));
        check("ParentControlActor", () -> new ParentControlActor(a, "16+", true));
        check("ParentControlChannelActor", () -> new ParentControlChannelActor(a, new SelectedChannelInfo("One", channel)));
        check("TextAssetActor", () -> new TextAssetActor(a, command, 3));
        check("BannerAssetActor", () -> new BannerAssetActor(a, command, 3, ralmevel.getPpu()));
        // EPG skin: everything inside the EPG screen
        check("EPG MenuActor", () -> new MenuActor("", icon, e));
        check("EPGChannelActor", () -> new EPGChannelActor(e, channel));
        // The on-air card is drawn with setCurrentTime(true), so the current-time variant of the
        // card style is exercised as well as the plain one.
        check("EPGCardActor current", () -> {
            EPGCardActor card = new EPGCardActor(e, epg, current, 1);
            card.setCurrentTime(true);
            return card;
        });
        check("EPGCardActor", () -> new EPGCardActor(e, epg, later, 1));
        check("EPGInfoActor", () -> new EPGInfoActor(e, true, current));
        check("RecordControllerActor", () -> new RecordControllerActor(e, later, 1, ralmevel.getPpu()));
        check("RecordSerialControllerActor", () -> new RecordSerialControllerActor(e, later, 7, ralmevel.getPpu()));
        check("ReminderControllerActor", () -> new ReminderControllerActor(e, later));
        check("EPG FavoriteControllerActor", () -> new FavoriteControllerActor(e, 7));
        // An ImageActor built from the EPG skin's EmptyActorStyle.
        check("EPG time line", () -> new ImageActor(e, EmptyActorStyle.class));

        // The message lists every collected failure, one per line.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    /** Builds the actor, puts it on the screen's stage at tile size and draws it plain and highlighted. */
    private void check(String what, Supplier<Actor> build) {
        // Read outside the try, so a screen without a stage, or one that is not an AbstractScreen,
        // fails the test at once instead of being collected.
        Stage stage = ((AbstractScreen) app.screen()).getStage();
        try {
            Actor actor = build.get();
            float ppu = RalmevelApp.getInstance().getPpu();
            // Two units wide and one high at the origin; with ppu 50 that is 100 by 50.
            actor.setBounds(0, 0, ppu * 2, ppu);
            stage.addActor(actor);
            // act(0) lets the actor lay itself out without advancing time before it is drawn.
            stage.act(0);
            stage.draw();
            // Only BaseActor has a highlight state; both flags are set and the stage is acted and
            // drawn again so the highlighted styles load too.
            if (actor instanceof BaseActor) {
                ((BaseActor) actor).setHighlightable(true);
                ((BaseActor) actor).setHighlight(true);
                stage.act(0);
                stage.draw();
            }
            actor.remove();
        } catch (Throwable t) {
            failures.add(what + ": " + t);
            t.printStackTrace();
        }
    }
}
