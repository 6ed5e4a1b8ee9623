/*
 * Builds the tile actors of a showcase screen from a banner collection and wires each tile's
 * trigger to a navigation or system action. createActorsShowcase clears the target group and walks
 * the banners in order. For each one it picks a factory by banner type and widget type, places the
 * tile at the banner's x, y, width and height through addCommandTile, and finally prepares fonts
 * on every new tile. The factories share one pattern: a translated label-image actor from
 * createLabelImageActor, an image from a URL or a texture region, centred labels, and a listener
 * that usually shows a kernel screen and appends the tile title to the status-bar header. The
 * static factories keep no state between calls; the class's only fields are two constants.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Banner;
import com.galleza.ralmevel.api.entity.Category;
import com.galleza.ralmevel.api.entity.CloudOperator;
import com.galleza.ralmevel.api.entity.Resource;
import com.galleza.ralmevel.api.query.SearchParameters;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.common.RotatableLabelImageActor;
import com.ralmevel.cloud.gui.actor.common.TrLabelImageActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.tile.BaseShowcasesGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import java.util.ArrayList;
import java.util.List;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class ShowCaseActorCreator {

    private static final String LOG_TAG = ShowCaseActorCreator.class.getSimpleName();
    /**
     * Passed, together with this class, to every TrLabelImageActor built in createLabelImageActor,
     * so every tile made here gets the same value.
     */
    private static final String[] TITLE_PREFIX = {"title"};

    /**
     * Returns the tile made by the last "stockmob/logo" or "stockmob/ui/settings" widget in
     * collection order. It returns null when banners is null or no such widget appears. Every
     * banner must have a non-null banner.type, and every widget banner a non-null widget_type,
     * because equals is called on them directly.
     */
    public static LabelImageActor createActorsShowcase(BaseShowcasesGroup rootActor, Banner.BannerCollection banners, FontStorage fontStorage) {
        LabelImageActor ottActor = null;
        // The group is cleared before the null check, so a null collection still leaves the group
        // empty, not showing the previous tiles.
        rootActor.clearChildren();

        // A null font storage falls back to the group's own, so every tile below receives a
        // non-null storage as long as the group has one.
        if (fontStorage == null) {
            fontStorage = rootActor.getFontStorage();
        }

        if (banners == null) {
            return null;
        }

        // Collects every tile created in this pass so fonts can be prepared once all of them are
        // in place; the capacity is only a hint.
        List<BaseActor> newActors = new ArrayList<BaseActor>(banners.collection.size());


        for (Banner banner : banners.collection) {
            int x = banner.getX();
            int y = banner.getY();
            int w = banner.getWidth();
            int h = banner.getHeight();
            // The resource and its URL are resolved for every banner before the type check,
            // including sliders, whose tiles use the pictures of their slider items instead.
            Resource resource = RalmevelApp.getDataManager().createResourceByInternaMVURI(banner.banner.picture);
            String pictureURL = RalmevelApp.getDataManager().getResourceURL(resource);

            // Only "slider" and "widget" banners produce tiles; a banner of any other type is
            // skipped and leaves no gap-filling actor.
            if (banner.banner.type.equals("slider")) {
                RotatableLabelImageActor bannerActor = new RotatableLabelImageActor(RalmevelApp.getInstance().getAppSkin(), "", "", "");

                // Each slider item becomes one rotate item carrying its own title, picture URL,
                // update time and asset, added in the order of slider_items.
                for (Banner.BannerInfo banerInSlide : banner.banner.slider_items) {

                    Resource imageTempResSlade = RalmevelApp.getDataManager().createResourceByInternaMVURI(banerInSlide.picture);
                    String pictureURLSlide = RalmevelApp.getDataManager().getResourceURL(imageTempResSlade);
                    bannerActor.addRotateItem(
                            new RotatableLabelImageActor.RotateItem(
                                    banerInSlide.getTitle(),
                                    pictureURLSlide,
                                    imageTempResSlade.last_update_time,
                                    0,
                                    banerInSlide.widget_attrs.asset
                            )
                    );
                }
                // Slider tiles get the small shadow background as substrate, which the widget
                // tiles below do not set.
                bannerActor.setShowImageWithAlphaMask(true);
                bannerActor.setSubstrate(RalmevelApp.getInstance().getShadowBackgroundMini());
                bannerActor.setFrameHighlight(true);
                rootActor.addCommandTile(bannerActor, x, y, w, h);
                newActors.add(bannerActor);
            } else {

                if (banner.banner.type.equals("widget")) {


                    if (banner.banner.widget_type.equals("stockmob/logo")) {
                        // The logo tile is remembered as the method's return value.
                        LabelImageActor actor = ShowCaseActorCreator.createLogoActor(banner.banner.widget_attrs.title, pictureURL, resource.last_update_time);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                        ottActor = actor;
                    } else if (banner.banner.widget_type.equals("stockmob/ui/settings")) {
                        // The settings tile also overwrites the return value, so the last of the
                        // two kinds wins. Example: logo at index 0 and settings at index 3 means
                        // the settings tile is returned.
                        LabelImageActor settingsActor = ShowCaseActorCreator.createSettingsActor(banner.banner.widget_attrs.title, pictureURL, resource.last_update_time);
                        settingsActor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(settingsActor, x, y, w, h);
                        newActors.add(settingsActor);
                        ottActor = settingsActor;
                    } else if (banner.banner.widget_type.equals("stockmob/ui/favorites")) {
                        LabelImageActor actor = ShowCaseActorCreator.createFavoritesActor(banner.banner.widget_attrs.title, pictureURL, resource.last_update_time);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                    } else if (banner.banner.widget_type.equals("stockmob/ui/search")) {
                        LabelImageActor actor = ShowCaseActorCreator.createSearchActor(banner.banner.widget_attrs.title, pictureURL, resource.last_update_time);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        // Both the search tile and the back tile set the group's highlight and
                        // start highlight. Whichever comes later in the collection holds them at
                        // the end: back at index 2 and search at index 5 leaves the search tile
                        // highlighted.
                        rootActor.setHighlightActor(actor);
                        rootActor.setStartHighlightActor(actor);
                        newActors.add(actor);
                    } else if (banner.banner.widget_type.equals("stockmob/ui/epg")) {
                        LabelImageActor actor = ShowCaseActorCreator.createTVActor(banner.banner.widget_attrs.title, pictureURL, resource.last_update_time);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                    } else if (banner.banner.widget_type.equals("stockmob/ui/rdvr")) {
                        LabelImageActor actor = ShowCaseActorCreator.createRecordedActor(banner.banner.widget_attrs.title, pictureURL, resource.last_update_time);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                    } else if (banner.banner.widget_type.equals("stockmob/ui/asset/collection")) {
                        // The widget title serves as both the label and the status-bar header. The
                        // sort attribute selects the seven-argument overload, so a null sort is
                        // passed through as is.
                        LabelImageActor actor = ShowCaseActorCreator.createGenresScreenByCategoryActor(banner.banner.widget_attrs.category, banner.banner.widget_attrs.title, banner.banner.widget_attrs.title, pictureURL, resource.last_update_time, banner.banner.widget_attrs.genres_filter_show_mode, banner.banner.widget_attrs.sort);
                        actor.setFontStorage(fontStorage, false);

                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                    } else if (banner.banner.widget_type.equals("stockmob/ui/showcase")) {
                        final String targetShowCaseName = banner.banner.widget_attrs.showcase;
                        // The tile opens another showcase by name; see
                        // createShowcaseScreenByShowCaseName for the order in which that screen is
                        // named, shown and initialised.
                        LabelImageActor actor = ShowCaseActorCreator.createShowcaseScreenByShowCaseName(targetShowCaseName, banner.banner.widget_attrs.title, banner.banner.widget_attrs.title, pictureURL, resource.last_update_time);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                    } else if (banner.banner.widget_type.equals("stockmob/back")) {
                        String showcase = banner.banner.widget_attrs.showcase;
                        LabelImageActor actor = ShowCaseActorCreator.createBackActor(banner.banner.widget_attrs.title, pictureURL, resource.last_update_time);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.setHighlightActor(actor);
                        rootActor.setBackButton(actor);
                        rootActor.setStartHighlightActor(actor);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                    } else if (banner.banner.widget_type.equals("stockmob/asset")) {
                        // An asset widget is shown as a rotatable actor with a single rotate item.
                        // The same picture URL and update time are also set directly as the
                        // actor's image.
                        RotatableLabelImageActor bannerActor = new RotatableLabelImageActor(RalmevelApp.getInstance().getAppSkin(), "", "", "");
                        Resource res = resource;
                        String pictureURLSlide = RalmevelApp.getDataManager().getResourceURL(res);

                        bannerActor.addRotateItem(
                                new RotatableLabelImageActor.RotateItem(
                                        banner.banner.getTitle(),
                                        pictureURLSlide,
                                        res.last_update_time,
                                        0,
                                        banner.banner.widget_attrs.asset
                                )
                        );

                        bannerActor.setImageUrl(pictureURL, res.last_update_time);
                        bannerActor.setShowImageWithAlphaMask(true);
                        bannerActor.setFrameHighlight(true);
                        bannerActor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(bannerActor, x, y, w, h);
                        newActors.add(bannerActor);
                    } else if (banner.banner.widget_type.equals("stockmob/external/app")) {
                        String extParamString = banner.banner.widget_attrs.title;
                        // The title doubles as the external parameter string.
                        // createCallExternalAppActor only attaches a trigger listener for one
                        // specific app kind.
                        LabelImageActor actor = createCallExternalAppActor(banner.banner.widget_attrs.app_name, banner.banner.widget_attrs.title, pictureURL, resource.last_update_time, extParamString);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                    } else if (banner.banner.widget_type.equals("stockmob/external")) {
                        LabelImageActor actor = createCallExternalActor(banner.banner.widget_attrs.title, pictureURL, resource.last_update_time, banner.banner.widget_attrs.url);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                    } else if (banner.banner.widget_type.equals("stockmob/nop")) {
                        // A no-op widget reuses the logo tile. It therefore still opens the
                        // operator browser option in OS settings when triggered, but it is not
                        // recorded as the return value.
                        LabelImageActor actor = createLogoActor(banner.banner.widget_attrs.title, pictureURL, resource.last_update_time);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                    } else if (banner.banner.widget_type.equals("stockmob/ui/recent")) {
                        LabelImageActor actor = ShowCaseActorCreator.createRecentActor(banner.banner.widget_attrs.title, pictureURL, resource.last_update_time);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                    } else {
                        // Unknown widget type: warn the user and show a logo tile in its place
                        RalmevelApp.getInstance().showPopup("Please update this application", "Finded widget type \"" + banner.banner.widget_type + "\" have no function in this version.", 5);
                        // Unknown widget types still get a logo tile in the banner's slot, so the
                        // layout keeps its geometry.
                        LabelImageActor actor = createLogoActor(banner.banner.widget_attrs.title, pictureURL, resource.last_update_time);
                        actor.setFontStorage(fontStorage, false);
                        rootActor.addCommandTile(actor, x, y, w, h);
                        newActors.add(actor);
                    }
                }
            }
        }
        // Fonts are prepared only after every tile has been created and added, using the storage
        // given to each tile through setFontStorage with false.
        for (BaseActor actor : newActors) {
            actor.forcePrepareFont();
        }

        RalmevelApp.getShareDataManager();
        return ottActor;
    }

    /**
     * Builds a tile whose trigger forwards to the current screen's stage onBackPressed. The cast
     * assumes the current screen is a BaseScreen and throws ClassCastException otherwise.
     */
    public static LabelImageActor createBackActor(final String title, String iconUrl, long iconResTime) {


        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);
        actor.setTriggerable(true);
        actor.setFrameHighlight(true);

        actor.setImageUrl(iconUrl, iconResTime);
        actor.setShowImageWithAlphaMask(true);


        actor.setLabelsAligment(Align.center);


        actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                // The screen is read when the trigger fires, not when the tile is built, so it is
                // whichever screen is current at that moment.
                BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                stage.getRalmevelStage().onBackPressed();
            }
        });

        return actor;
    }

    /**
     * The header parameter is accepted but the listener appends the title to the status bar, which
     * createActorsShowcase passes as the same string anyway.
     */
    private static LabelImageActor createShowcaseScreenByShowCaseName(
            final String targetShowCaseName,
            final String title,
            String header,
            String pictureURL,
            long resUpdateTime) {
        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);
        actor.setTriggerable(true);
        actor.setFrameHighlight(true);
        actor.setImageUrl(pictureURL, resUpdateTime);
        actor.setShowImageWithAlphaMask(true);
        actor.setLabelsAligment(Align.center);
        actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                // The screen is fetched and named before it is shown, so show() asks for the new
                // showcase, not the previous one; init runs after setShowCaseName.
                ShowCaseScreen showCaseScreen = AbstractScreen.getKernel().getScreen(ShowCaseScreen.class);
                showCaseScreen.setShowCaseName(targetShowCaseName);
                AbstractScreen.getKernel().showScreen(ShowCaseScreen.class, true);
                showCaseScreen.init();
                // The title is added to the status bar of the screen that was current before the
                // switch, since stage was read before showScreen.
                stage.getStatusBar().addToHeader(title);
            }
        });
        return actor;
    }

    /**
     * Logs only when the message carries an error; msg itself must be non-null or the field access
     * throws.
     */
    private void handleError(NotificationMessage msg) {
        if (msg.error != null) {
            GdxUtils.error(LOG_TAG, "error", msg.error);
        }
    }

    /**
     * Search tile: the trigger shows SearchScreen and appends the title to the header. The
     * settings, recent, favorites, TV, recorded and channels factories below follow the same steps
     * with their own screens.
     */
    public static LabelImageActor createSearchActor(
            final String title,
            String iconUrl,
            long resTime) {
        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);

        actor.setTriggerable(true);
        actor.setFrameHighlight(true);
        actor.setImageUrl(iconUrl, resTime);
        actor.setShowImageWithAlphaMask(true);

        actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                // stage is captured before showScreen, so the header text goes to the status bar
                // of the screen that held the tile.
                BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                AbstractScreen.getKernel().showScreen(SearchScreen.class, true);
                stage.getStatusBar().addToHeader(title);
            }
        });

        actor.setLabelsAligment(Align.center);
        return actor;
    }


    /**
     * Same pattern as createSearchActor, targeting SettingScreen.
     */
    public static LabelImageActor createSettingsActor(
            final String title,
            String iconUrl, long resTime) {
        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);

        actor.setTriggerable(true);
        actor.setFrameHighlight(true);

        actor.setImageUrl(iconUrl, resTime);
        actor.setShowImageWithAlphaMask(true);

        actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                AbstractScreen.getKernel().showScreen(SettingScreen.class, true);
                stage.getStatusBar().addToHeader(title);
            }
        });

        actor.setLabelsAligment(Align.center);
        return actor;
    }

    /**
     * Same pattern as createSearchActor, targeting HistoryScreen.
     */
    public static LabelImageActor createRecentActor(
            final String title,
            String iconUrl,
            long resTime) {
        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);

        actor.setTriggerable(true);
        actor.setFrameHighlight(true);
        actor.setImageUrl(iconUrl, resTime);
        actor.setShowImageWithAlphaMask(true);

        actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                AbstractScreen.getKernel().showScreen(HistoryScreen.class, true);
                stage.getStatusBar().addToHeader(title);
            }
        });

        actor.setLabelsAligment(Align.center);
        return actor;
    }


    /**
     * Same pattern as createSearchActor, targeting FavoriteScreen.
     */
    public static LabelImageActor createFavoritesActor(
            final String title,
            String iconUrl,
            long resTime) {
        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);
        actor.setTriggerable(true);
        actor.setFrameHighlight(true);

        actor.setImageUrl(iconUrl, resTime);
        actor.setShowImageWithAlphaMask(true);

        actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                AbstractScreen.getKernel().showScreen(FavoriteScreen.class, true);
                stage.getStatusBar().addToHeader(title);
            }
        });

        actor.setLabelsAligment(Align.center);
        return actor;
    }


    /**
     * Overload without a sort string; it delegates with a null sort, which reaches
     * SearchParameters.setSortString unchanged on the movie branch.
     */
    public static LabelImageActor createGenresScreenByCategoryActor(
            final String categoryID,
            final String title,
            final String header,
            String iconUrl,
            long resTime,
            final String genres_filter_show_mode) {
        return createGenresScreenByCategoryActor(
                categoryID,
                title,
                header,
                iconUrl,
                resTime,
                genres_filter_show_mode,
                null
        );
    }

    /**
     * Sets the image from a URL, then addGenresScreenAction attaches the listener. The returned
     * actor is the same one created here.
     */
    public static LabelImageActor createGenresScreenByCategoryActor(
            final String categoryID,
            final String title,
            final String header,
            String iconUrl,
            long resTime,
            final String genres_filter_show_mode,
            final String sortString) {
        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);
        actor.setTriggerable(true);
        actor.setFrameHighlight(true);


        actor.setImageUrl(iconUrl, resTime);
        actor.setShowImageWithAlphaMask(true);

        actor.setLabelsAligment(Align.center);

        return ShowCaseActorCreator.addGenresScreenAction(actor, categoryID, header, genres_filter_show_mode, sortString);
    }

    /**
     * Triggering hands dstURL to the app's open-URL interface; no screen is shown and no header is
     * changed.
     */
    public static LabelImageActor createCallExternalActor(
            String title, String iconUrl,
            long resTime,
            final String dstURL) {

        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);
        actor.setTriggerable(true);
        actor.setFrameHighlight(true);

        actor.setImageUrl(iconUrl, resTime);
        actor.setShowImageWithAlphaMask(true);

        actor.setLabelsAligment(Align.center);

        actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                RalmevelApp.getInstance().getOpenURLInterface().openURL(dstURL);

            }
        });
        return actor;
    }

    public static LabelImageActor createCallExternalAppActor(
            final String exteralAppKind,
            String title,
            String iconUrl,
            long resTime,
            final String extParamString) {

        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);
        actor.setTriggerable(true);
        actor.setFrameHighlight(true);

        actor.setImageUrl(iconUrl, resTime);
        actor.setShowImageWithAlphaMask(true);

        actor.setLabelsAligment(Align.center);

        // exteralAppKind must be non-null. Any other kind yields a tile that is marked triggerable
        // but gets no listener from this method.
        if (exteralAppKind.equals("google play movies")) {
            actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
                @Override
                public void onTriggered(BaseActor sender) {

                    RalmevelApp.getInstance().showOsSettings(RalmevelApp.GoOsSettings.Options.openOSMovieStore);
                }
            });
        }
        return actor;
    }


    /**
     * Texture-region overload without a sort string; it delegates with a null sort.
     */
    public static LabelImageActor createGenresScreenByCategoryActor(
            final String categoryID,
            final String title,
            final String header,
            TextureRegion icon,
            final String genres_filter_show_mode) {
        return createGenresScreenByCategoryActor(
                categoryID,
                title,
                header,
                icon,
                genres_filter_show_mode,
                null);
    }

    /**
     * Uses the given region as the substrate instead of loading an image from a URL, and does not
     * enable the alpha mask.
     */
    public static LabelImageActor createGenresScreenByCategoryActor(
            final String categoryID,
            final String title,
            final String header,
            TextureRegion icon,
            final String genres_filter_show_mode,
            final String sortString) {

        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);

        actor.setTriggerable(true);
        actor.setFrameHighlight(true);
        actor.setSubstrate(new TextureRegionDrawable(icon));

        actor.setLabelsAligment(Align.center);

        return ShowCaseActorCreator.addGenresScreenAction(actor, categoryID, header, genres_filter_show_mode, sortString);
    }

    /**
     * Attaches the trigger that opens either the genres screen or the movie list for categoryID.
     * Returns the same actor it was given.
     */
    public static LabelImageActor addGenresScreenAction(
            LabelImageActor actor,
            final String categoryID,
            final String header,
            final String _genres_filter_show_mode,
            final String sortString) {

        // A null mode is treated as "disabled", so the equals calls below never see null.
        final String genres_filter_show_mode = _genres_filter_show_mode == null ? "disabled" : _genres_filter_show_mode;

        // Only "screen" opens GenresScreen; every other value, including "disabled" and
        // "switchers", opens MovieScreen.
        if (genres_filter_show_mode.equals("screen")) {
            actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
                @Override
                public void onTriggered(BaseActor sender) {
                    BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                    // Here the screen is shown first and the category is set afterwards. The movie
                    // branch likewise shows first, then sets parameters and calls init.
                    AbstractScreen.getKernel().showScreen(GenresScreen.class, true);

                    GenresScreen genresScreen = AbstractScreen.getKernel().getScreen(GenresScreen.class);
                    Category.CategoriesList categoriesList = RalmevelApp.getDataManager().getCategories();
                    // The string ID is resolved to a numeric ID on each trigger, so it reflects
                    // the categories the data manager holds at that moment.
                    long categoryId = categoriesList.getCategoryId(categoryID);
                    genresScreen.setCategoryId(categoryId);

                    stage.getStatusBar().addToHeader(header);
                }
            });
        } else {
            final String showMode = genres_filter_show_mode;
            actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
                @Override
                public void onTriggered(BaseActor sender) {
                    BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                    AbstractScreen.getKernel().showScreen(MovieScreen.class, true);

                    MovieScreen movieScreen = AbstractScreen.getKernel().getScreen(MovieScreen.class);
                    Category.CategoriesList categoriesList = RalmevelApp.getDataManager().getCategories();
                    long categoryId = categoriesList.getCategoryId(categoryID);
                    SearchParameters parameters = new SearchParameters();
                    // The genre switcher is on only for "switchers". Example: a null mode became
                    // "disabled", so the switcher is off.
                    parameters.setShowGenresSwitcher(showMode.equals("switchers"));
                    parameters.setCategory(categoryId);
                    parameters.setSortString(sortString);

                    movieScreen.setParameters(parameters);
                    movieScreen.init();

                    stage.getStatusBar().addToHeader(header);
                }
            });
        }
        return actor;
    }

    /**
     * Same pattern as createSearchActor, targeting EPGScreen.
     */
    public static LabelImageActor createTVActor(
            final String title,
            String iconUrl,
            long resTime) {

        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);
        actor.setTriggerable(true);
        actor.setFrameHighlight(true);

        actor.setImageUrl(iconUrl, resTime);
        actor.setShowImageWithAlphaMask(true);

        actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                AbstractScreen.getKernel().showScreen(EPGScreen.class, true);
                stage.getStatusBar().addToHeader(title);
            }
        });

        actor.setLabelsAligment(Align.center);
        return actor;
    }

    /**
     * Same pattern as createSearchActor, targeting RecordScreen.
     */
    public static LabelImageActor createRecordedActor(
            final String title,
            String iconUrl,
            long resTime) {
        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);

        actor.setTriggerable(true);
        actor.setFrameHighlight(true);

        actor.setImageUrl(iconUrl, resTime);
        actor.setShowImageWithAlphaMask(true);

        actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                AbstractScreen.getKernel().showScreen(RecordScreen.class, true);
                stage.getStatusBar().addToHeader(title);
            }
        });
        actor.setLabelsAligment(Align.center);
        return actor;
    }

    /**
     * Same pattern as createSearchActor, targeting ChannelsScreen.
     */
    public static LabelImageActor createTvChannelsActor(
            final String title,
            String iconUrl,
            long resTime) {
        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), title, null, null);

        actor.setTriggerable(true);
        actor.setFrameHighlight(true);
        actor.setImageUrl(iconUrl, resTime);
        actor.setShowImageWithAlphaMask(true);


        actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                AbstractScreen.getKernel().showScreen(ChannelsScreen.class, true);
                stage.getStatusBar().addToHeader(title);
            }
        });

        actor.setLabelsAligment(Align.center);
        return actor;
    }

    /**
     * Every tile in this class is built here, so each one is a TrLabelImageActor with this class
     * and TITLE_PREFIX as its arguments.
     */
    private static LabelImageActor createLabelImageActor(Skin skin, String text1, String text2, String text3) {
        return new TrLabelImageActor(skin, ShowCaseActorCreator.class, TITLE_PREFIX, text1, text2, text3);
    }

    /**
     * The label shows the cloud operator's title, or an empty string when no operator is loaded.
     * The image is iconUrl when given, otherwise the operator's client icon URL.
     */
    public static LabelImageActor createLogoActor(final String title, String iconUrl, long resTime) {

        CloudOperator operator = RalmevelApp.getDataManager().getCloudOperator();
        String operatorImageURL = null;
        if (operator != null) {
            operatorImageURL = operator.getCurrentClientIconUrl();
        }

        // Only the first text is set; the other two are empty strings, whereas the other factories
        // pass null.
        LabelImageActor actor = ShowCaseActorCreator.createLabelImageActor(RalmevelApp.getInstance().getAppSkin(), operator != null ? operator.title : "", "", "");

        // With no icon URL and no operator icon, the bundled "logo" region from the "interface"
        // set is used as the substrate. Example: iconUrl null and operator icon present gives the
        // operator icon with resTime.
        if (operatorImageURL == null && iconUrl == null) {
            actor.setSubstrate(new TextureRegionDrawable(RalmevelApp.getInstance().getRegion("interface", "logo")));
        } else {
            actor.setImageUrl(iconUrl == null ? operatorImageURL : iconUrl, resTime);

        }

        actor.setTriggerable(true);
        actor.setShowImageWithAlphaMask(true);
        actor.setFrameHighlight(true);


        actor.setLabelsAligment(Align.center);

        actor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {

                // Triggering opens the OS settings option for the operator browser instead of
                // showing a screen inside the app.
                RalmevelApp.getInstance().showOsSettings(RalmevelApp.GoOsSettings.Options.openOSBrowserOnOperatorOption);
            }
        });
        return actor;
    }


}
