/*
 * Base for the app's screens. It draws the stage, then a shared status bar and an optional overlay
 * actor on top, and keeps a full-screen background image that can rotate through URLs supplied by
 * a ShowcaseResourcesController. Background state lives in two slots, current and incoming. show()
 * calls PrepareBackbround, which in rotate mode picks a first URL and starts a java.util.Timer.
 * Each timer tick starts a transition that animates a hidden actor's X from 0 to 1, and every
 * frame passes that X to the base screen as the background offset before the incoming slot is
 * promoted to current.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Banner;
import com.galleza.ralmevel.api.entity.Resource;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.StatusBarActor;
import com.ralmevel.cloud.gui.actor.base.GdxImageAware;
import com.ralmevel.cloud.gui.actor.common.RotatableLabelImageActor;
import com.ralmevel.cloud.gui.actor.interfaces.IBackButton;
import com.ralmevel.cloud.gui.actor.utils.ExtTimerTask;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.gui.utils.Size;
import com.ralmevel.cloud.managers.ShowcaseResourcesController;

import java.util.Timer;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class BaseScreen extends AbstractScreen implements IBackButton, ITranslate, ShowcaseResourcesController.ShowcaseResourcesControllerUpdateListener {
    private static final String TAG = BaseScreen.class.getSimpleName();
    /**
     * Current background image. It is set to null whenever the current URL changes, so
     * prepareStaticBackgroundImage builds and loads a new one on the next frame.
     */
    public GdxImageAware TextureForBackGrownd;
    /**
     * Incoming image for a transition, built the same way from the incoming URL; when the
     * transition ends it becomes the current image.
     */
    public GdxImageAware TextureForBackGrowndNew;
    protected BitmapFont font;
    private String StaticBackgroundImageUrl;
    private GdxImageAware.ImageEffectType StaticBackgroundImageUrEffectType;

    private String StaticBackgroundImageUrlNew;
    private GdxImageAware.ImageEffectType StaticBackgroundImageUrEffectTypeNew;

    private Actor overlayActor;
    private StatusBarActor statusBarActor;
    private SpriteBatch batch;
    private ShowcaseResourcesController showcaseResourcesController;
    private BackGroundType backGroundType = BackGroundType.BACK_GROUND_TYPE_ROTATE;
    private Timer timer;
    /**
     * Timer period between transition attempts. setBackgrowndRotateParams replaces it, but only
     * values set before the timer is created take effect.
     */
    private int rotationPeriod = 2000; // in millisecs
    private float backGroundVisiblePercent = 1f;
    private float changeBackGroundDurationInSec = 1f; // 1 sec
    /**
     * Never drawn. Its X, animated from 0 to 1, is the background offset passed to
     * setBackgroundOffset each frame.
     */
    private Actor backGroundMoveFakeActor = null;
    /**
     * Non-null while a transition is pending or running, which makes timer ticks skip; the action
     * clears it when it finishes.
     */
    private Action backGroundMoveAction = null;

    /**
     * Registers itself as the stage's back-button handler and starts with a packaged background
     * region, so the screen has a background before any URL has loaded.
     */
    public BaseScreen() {
        super();

        this.font = new BitmapFont();
        this.batch = RalmevelApp.getSpriteBatch();

        RalmevelStage stage = getRalmevelStage();
        stage.setBackButtonListener(this);
        statusBarActor = RalmevelApp.getInstance().getStatusBar();

        forceSetBackgrownd(getRegion("interface", "common_back_ground"));
        showcaseResourcesController = new ShowcaseResourcesController(this);
        showcaseResourcesController.init();
    }

    private void forceSetBackgrownd(TextureRegion region) {
        setBackground(region);
    }

    @Override
    protected Stage createStage(Viewport viewport, Batch batch) {
        return new RalmevelStage(viewport, batch);
    }

    public void addAndShowOverlayActor(Actor aActor) {
        overlayActor = aActor;
    }

    /**
     * The status bar and overlay are drawn after the stage, so they sit above it. Each has its own
     * try, so a failure in one is logged and the other still draws.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        prepareStaticBackgroundImage();

        try {
            if (statusBarActor != null) {
                batch.begin();
                statusBarActor.act(delta);
                statusBarActor.draw(batch, 1f);
                batch.end();
            }
        } catch (Exception ex) {
            GdxUtils.error(TAG, "drawStatusBar", ex);
        }

        try {
            if (overlayActor != null) {
                batch.begin();
                overlayActor.act(delta);
                overlayActor.draw(batch, 1f);
                batch.end();
            }
        } catch (Exception ex) {
            GdxUtils.error(TAG, "drawOverlay", ex);
        }
    }

    /**
     * Runs every frame but does nothing until a current URL is set. It loads both images lazily
     * and crops each to the window aspect through BackgroundTextureInfo. It then hands the current
     * region, the incoming region (null when there is no incoming texture) and the offset to the
     * base screen. Nothing is set while the current image has no texture.
     */
    public void prepareStaticBackgroundImage() {

        if (StaticBackgroundImageUrl != null) {
            try {
                if (TextureForBackGrownd == null) {
                    TextureForBackGrownd = new GdxImageAware();
                    TextureForBackGrownd.setUrl(StaticBackgroundImageUrl, 0, StaticBackgroundImageUrEffectType);
                    TextureForBackGrownd.loadResource();
                }
                if (TextureForBackGrowndNew == null) {
                    TextureForBackGrowndNew = new GdxImageAware();
                    TextureForBackGrowndNew.setUrl(StaticBackgroundImageUrlNew, 0, StaticBackgroundImageUrEffectTypeNew);
                    TextureForBackGrowndNew.loadResource();
                }
                if (TextureForBackGrownd != null) {
                    BackgroundTextureInfo new_tex_info = new BackgroundTextureInfo(TextureForBackGrownd);
                    BackgroundTextureInfo new_tex_info_new = new BackgroundTextureInfo(TextureForBackGrowndNew);

                    if (new_tex_info.texture != null) {
                        // The offset stays 0 until the first transition has created the hidden
                        // actor.
                        float xpos = 0;
                        if (backGroundMoveFakeActor != null) {
                            xpos = backGroundMoveFakeActor.getX();
                        }
                        TextureRegion new_region = new TextureRegion(new_tex_info.texture, new_tex_info.x, new_tex_info.y, new_tex_info.width, new_tex_info.height);
                        TextureRegion new_region_new = null;
                        if (new_tex_info_new.texture != null) {
                            new_region_new = new TextureRegion(new_tex_info_new.texture, new_tex_info_new.x, new_tex_info_new.y, new_tex_info_new.width, new_tex_info_new.height);
                        }

                        if (new_region != null) {
                            setBackground(new_region);
                            setBackgroundNew(new_region_new);
                            setBackgroundOffset(xpos);
                            getConfig().needDrawBackgroundImage = true;
                        }
                    }
                }
            } catch (Exception ex) {
                GdxUtils.error("TAG", "prepareStaticBackgroundImage", ex);
            }
        }
    }

    public void SetStaticBackgroundImageUrl(String aUrl) {
        SetStaticBackgroundImageUrl(aUrl, GdxImageAware.ImageEffectType.IMAGE_ORIGINAL);
    }

    /**
     * Clearing the current image forces a reload from the new URL on the next frame; a null URL
     * makes prepareStaticBackgroundImage do nothing.
     */
    public void SetStaticBackgroundImageUrl(String aUrl, GdxImageAware.ImageEffectType _effectType) {
        TextureForBackGrownd = null;
        StaticBackgroundImageUrl = aUrl;
        StaticBackgroundImageUrEffectType = _effectType;
    }

    public void SetNewStaticBackgroundImageUrl(String aUrl) {
        SetNewStaticBackgroundImageUrl(aUrl, GdxImageAware.ImageEffectType.IMAGE_ORIGINAL);
    }
    public void SetNewStaticBackgroundImageUrl(String aUrl, GdxImageAware.ImageEffectType _effectType) {
        TextureForBackGrowndNew = null;
        StaticBackgroundImageUrlNew = aUrl;
        StaticBackgroundImageUrEffectTypeNew = _effectType;
    }

    public void setBackGroundType(BackGroundType _backGroundType) {
        backGroundType = _backGroundType;
    }

    /**
     * Called from show(). In rotate mode a URL is taken only if no current image exists yet, so
     * showing the screen again keeps the image already on display. The timer is started only when
     * the controller returns a non-empty URL. Static and set-inside modes leave the background as
     * it is, and none clears the URL so no image is prepared.
     */
    public void PrepareBackbround() {
        if (backGroundType == BackGroundType.BACK_GROUND_TYPE_SETTED_INSIDE) {
            // background already prepared
        } else if (backGroundType == BackGroundType.BACK_GROUND_TYPE_NONE) {
            SetStaticBackgroundImageUrl(null);
        } else if (backGroundType == BackGroundType.BACK_GROUND_TYPE_ROTATE) {
            String new_url = showcaseResourcesController.getNextBackGroundUrl();
            if (new_url != null && !new_url.equals("")) {
                if (TextureForBackGrownd == null) {
                    SetStaticBackgroundImageUrl(new_url);
                }
                prepareUpdateBackgroundTimer();
            }
        } else if (backGroundType == BackGroundType.BACK_GROUND_TYPE_STATIC) {

        }
    }

    public void show() {
        super.show();
        PrepareBackbround();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Fetched again so drawing uses the batch the app holds after the resize.
        batch = RalmevelApp.getSpriteBatch();

        getRalmevelStage().onResize(width, height);
    }

    public float getRealScreenWidth() {
        return getStage().getWidth();
    }

    public float getRealScreenHeight() {
        return getStage().getHeight();
    }

    public RalmevelStage getRalmevelStage() {
        return (RalmevelStage) getStage();
    }

    public void performBackButton() {
        getRalmevelStage().onBackPressed();
    }

    /**
     * Subclasses return true when they have handled back by restoring an earlier view;
     * onBackButton consults this only on Android.
     */
    protected boolean restoreView() {
        return false;
    }

    @Override
    public boolean onBackButton() {
        // On Android, a true from restoreView consumes the press and nothing else is done.
        // Otherwise the kernel goes to the previous screen and the status bar is told. The event
        // is reported as handled either way.
        if (RalmevelApp.getInstance().getOsInfo().getPlatform() == RalmevelApp.OsInfo.Platform.Android && restoreView()) {
        } else {
            getKernel().previousScreen(true);

            if (statusBarActor != null) {
                statusBarActor.onBack();
            }
        }
        return true;
    }

    @Override
    public String tr(String... path) {
        // Keys are looked up under the runtime class, so each subclass gets its own translations.
        return LF.tr(getClass(), path);
    }

    @Override
    public String trd(String defaultValue, String... path) {
        return LF.trd(getClass(), defaultValue, path);
    }

    public Size getMainScreenSize() {
        return getRalmevelStage().getMainScreenSize();
    }

    public StatusBarActor getStatusBar() {
        return statusBarActor;
    }

    // ******************** Background ROTATE Methods  ***********************
    private void setBackgrowndRotateParams(float _rotatePeriod, float _rotateDuration) {
        // Converts seconds to milliseconds, truncated: 10f gives 10000, while anything under 0.001
        // gives 0, which java.util.Timer rejects as a period.
        rotationPeriod = (int) (_rotatePeriod * 1000); // to millisecs
        changeBackGroundDurationInSec = _rotateDuration;
    }

    private void prepareUpdateBackgroundTimer() {
        // The timer is created once per screen, so later calls such as a repeated show() do
        // nothing; only dispose() cancels it.
        if (timer == null) {
            timer = new Timer();
            scheduleUpdate();
        }
    }

    private void scheduleUpdate() {
        if (timer != null) {
            // The first tick comes after one full period, then ticks follow at a fixed rate; with
            // the default 2000 ms the first transition attempt comes 2 s after the timer starts.
            timer.scheduleAtFixedRate(new ScheduleUpdateTimerTask(this), rotationPeriod, rotationPeriod);
        }
    }

    /**
     * Starts a transition unless one is pending. The hidden actor is made once and added to the
     * stage, its X is reset to 0, and the next URL is taken. If that URL is null or equals the
     * current one, nothing is scheduled and the next tick tries again. Otherwise the sequence
     * waits 2 s, moves X to 1 over the transition duration, then promotes the incoming slot. With
     * a 10 s period and a 3 s duration a transition takes 5 s; when delay plus duration exceeds
     * the period, ticks in between are skipped.
     */
    private void runChangeBackgroundAnimation() {
        if (backGroundMoveAction == null) {
            if (backGroundMoveFakeActor == null) {
                backGroundMoveFakeActor = new Actor();
                addActor(backGroundMoveFakeActor);
            }

            if (backGroundMoveAction != null) {   // remove old action
                backGroundMoveFakeActor.removeAction(backGroundMoveAction);
            }
            backGroundMoveFakeActor.setX(0);

            String new_url = showcaseResourcesController.getNextBackGroundUrl();
            if (new_url != null && !new_url.equals(StaticBackgroundImageUrl)) {
                SetNewStaticBackgroundImageUrl(new_url);
                if (backGroundMoveFakeActor != null) {
                    backGroundMoveAction = Actions.sequence(Actions.delay(2f), Actions.moveTo(1, 1, changeBackGroundDurationInSec, Interpolation.exp10),
                            Actions.run(new Runnable() {
                                public void run() {
                                    // The incoming image, URL and effect become current and the
                                    // incoming slot is emptied. Clearing the action lets the next
                                    // tick start another transition.
                                    TextureForBackGrownd = TextureForBackGrowndNew;
                                    StaticBackgroundImageUrl = StaticBackgroundImageUrlNew;
                                    StaticBackgroundImageUrEffectType = StaticBackgroundImageUrEffectTypeNew;
                                    TextureForBackGrowndNew = null;
                                    StaticBackgroundImageUrlNew = null;
                                    StaticBackgroundImageUrEffectTypeNew = null;
                                    backGroundMoveAction = null;
                                }
                            }));
                    backGroundMoveFakeActor.addAction(backGroundMoveAction);
                }
            }
        }
    }

    @Override
    public void onShowcaseResourcesControllerUpdated() {
        // Cycling hide and show re-runs PrepareBackbround with the updated URL list. A screen not on
        // display is left alone: its next show() runs PrepareBackbround.
        if (getKernel().getScreen() != this) return;
        hide();
        show();
    }

    /**
     * A null page name leaves both the URL list and the rotation parameters unchanged.
     */
    public void initShowcaseForBackground(String pageIdName, float _rotatePeriod, float _rotateDuration) {
        if (pageIdName != null) {
            showcaseResourcesController.createBackgroudUrlListByShowCase(pageIdName);
            setBackgrowndRotateParams(_rotatePeriod, _rotateDuration);
        }
    }

    /**
     * Only a banner of type slider adds images: one rotate item per slider entry, built from the
     * entry picture's resource URL and update time. Rotation parameters are set for any non-null
     * banner.
     */
    public void initImageForBackgroudByBannerInfo(Banner.BannerInfo banner, float _rotatePeriod, float _rotateDuration) {
        if (banner != null) {
            if (banner.type.equals("slider")) {
                for (Banner.BannerInfo banerInSlide : banner.slider_items) {
                    Resource resource = RalmevelApp.getDataManager()
                            .createResourceByInternaMVURI(banerInSlide.picture);
                    String picURL = RalmevelApp.getDataManager().getResourceURL(resource);
                    RotatableLabelImageActor.RotateItem rotate_item = new RotatableLabelImageActor.RotateItem(
                            "",
                            picURL,
                            resource.last_update_time,
                            0);
                    showcaseResourcesController.addRotateItem(rotate_item);
                }
            }
            setBackgrowndRotateParams(_rotatePeriod, _rotateDuration);
        }
    }

    // ******************** Background Images Methods  ***********************

    public void initShowcaseForBackground(String pageIdName) {
        // Builds the URL list only; the rotation parameters keep their current values, 2000 ms and
        // 1 s by default.
        showcaseResourcesController.createBackgroudUrlListByShowCase(pageIdName);
    }

    @Override
    public void dispose() {
        // Cancelling the timer stops further ticks from reaching this screen after disposal.
        showcaseResourcesController.dispose();
        if (timer != null) {
            timer.cancel();
        }
        font.dispose();
        super.dispose();
    }

    // ******************** Background Types enumerator  ***********************

    public enum BackGroundType {
        /**
         * In PrepareBackbround, STATIC and SETTED_INSIDE leave the background as the caller set
         * it, NONE clears the URL, and ROTATE cycles controller URLs on the timer.
         */
        BACK_GROUND_TYPE_STATIC,
        BACK_GROUND_TYPE_ROTATE,
        BACK_GROUND_TYPE_NONE,
        BACK_GROUND_TYPE_SETTED_INSIDE
    }

    // ******************** Scheduled Timed Task  ***********************

    private static class ScheduleUpdateTimerTask extends ExtTimerTask<BaseScreen> {
        public ScheduleUpdateTimerTask(BaseScreen val) {
            super(val);
        }

        @Override
        protected void action(BaseScreen val) {
            // Each timer tick lands here with the screen the task was built with.
            val.runChangeBackgroundAnimation();
        }
    }

    /**
     * Centred crop of a texture with the window's aspect ratio. For a 1920x1080 window (ratio
     * 1.777) and a 1000x1000 texture the window is wider, so height becomes 1000 / 1.777 = 562.
     * Width stays 1000, x is 0 and y is (1000 - 562) / 2 = 219. A null image or texture leaves
     * texture null and all sizes 0.
     */
    public static class BackgroundTextureInfo {
        int x, y;
        Texture texture = null;
        int width = 0;
        int height = 0;

        BackgroundTextureInfo(GdxImageAware aTexture) {
            if (aTexture != null) {
                this.texture = aTexture.getTexture();
                if (texture != null) {
                    // Uses the window size from Gdx.graphics, not the stage size.
                    float vpw = Gdx.graphics.getWidth();
                    float vph = Gdx.graphics.getHeight();
                    float baw = texture.getWidth();
                    float bah = texture.getHeight();
                    float xRatio = vpw / vph;
                    float yRatio = baw / bah;
                    width = texture.getWidth();
                    height = texture.getHeight();

                    if (xRatio > yRatio) {
                        height = (int) (width / xRatio);
                    } else if (xRatio < yRatio) {
                        width = (int) (height * xRatio);
                    }
                    x = (int) ((baw - width) / 2);
                    y = (int) ((bah - height) / 2);
                }
            }
        }
    }
}
