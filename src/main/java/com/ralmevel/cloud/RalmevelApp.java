/*
 * Holds the application-wide singleton that starts the libGDX kernel, loads skins and
 * localization, sizes the UI from the screen and picks the first screen by login state. Other code
 * reaches shared services through getInstance() and the static accessors, which lazily build the
 * data, share and purchase managers and return the managers made in the constructor. Platform code
 * injects its hooks (OsInfo, MessageBox, Toast, keyboard, video player, OS settings, calendar,
 * restart action) through setters, and several callers do nothing when a hook is missing. API
 * notifications arrive through update(), where a missing token sends the user back to the login
 * screen.
 */
package com.ralmevel.cloud;

import com.galleza.gdxuil.cache.disk.naming.Md5FileNameGenerator;
import com.galleza.gdxuil.core.DisplayImageOptions;
import com.galleza.gdxuil.core.ImageLoader;
import com.galleza.gdxuil.core.ImageLoaderConfiguration;
import com.galleza.gdxuil.core.assist.ImageScaleType;
import com.galleza.gdxuil.core.assist.QueueProcessingType;
import com.galleza.gdxuil.display.SimpleBitmapDisplayer;
import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.localization.LocalizationFacade;
import com.galleza.localization.impl.FileLocalizationProvider;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.Bookmark;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.impl.errors.InvalidCredentialsError;
import com.galleza.ralmevel.api.impl.errors.TokenMissingError;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ralmevel.cloud.auth.SubscribeListener;
import com.ralmevel.cloud.auth.SubscribeManager;
import com.ralmevel.cloud.datamanager.DataManager;
import com.ralmevel.cloud.font.RalmevelFontManager;
import com.ralmevel.cloud.gui.actor.PpuModeActor;
import com.ralmevel.cloud.gui.actor.StatusBarActor;
import com.ralmevel.cloud.gui.actor.skin2.RalmevelSkin;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.adapters.HideAdultMovieFilter;
import com.ralmevel.cloud.gui.actor.tile.adapters.IPageableTileGroupAdapter;
import com.ralmevel.cloud.gui.actor.tile.adapters.PCAssetFilter;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.keyboard.INativeKeyboard;
import com.ralmevel.cloud.gui.screen.InitScreen;
import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.gui.utils.PpuCalc;
import com.ralmevel.cloud.managers.DataManagerUpdater;
import com.ralmevel.cloud.managers.FavoriteManager;
import com.ralmevel.cloud.managers.NotificationManager;
import com.ralmevel.cloud.managers.PurchaseManager;
import com.ralmevel.cloud.managers.ReminderManager;
import com.ralmevel.cloud.managers.ShareDataManager;
import com.ralmevel.cloud.managers.parent.ParentControlManager;
import com.ralmevel.cloud.managers.record.RecordManager;
import com.ralmevel.cloud.push.HandlerController;
import com.ralmevel.cloud.utils.GraphicsUtils;
import com.ralmevel.cloud.utils.KeyboardObserver;
import com.ralmevel.cloud.utils.VideoInfo;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ua.com.integer.dde.kernel.DDKernel;
import ua.com.integer.dde.kernel.DDKernelConfig;
import ua.com.integer.dde.res.font.TTFFontManager;

public class RalmevelApp extends DDKernel implements Observer, ITranslate {
    private static final String LOG_TAG = RalmevelApp.class.getSimpleName();
    /**
     * Shared no-op listener for the two-argument showMessage, so the box can be dismissed without
     * any callback running.
     */
    private static MessageBox.Listener EMPTY_MESSAGEBOX_LISTENER = new MessageBox.Listener() {

        @Override
        public void positiveTapped() {

        }

        @Override
        public void neutralTapped() {

        }

        @Override
        public void negativeTapped() {

        }
    };

    /**
     * Static, so it outlives screens; resize() disposes it and sets it to null, and
     * getSpriteBatch() then builds a fresh one on next use.
     */
    public static SpriteBatch spriteBatch = null;

    @Override
    protected TTFFontManager createFontManager() {
        // Keeps a typed reference to the same manager it returns, so getFontManager() can hand
        // back the RalmevelFontManager rather than the base type.
        fontManager = new RalmevelFontManager();
        return fontManager;
    }
    public static boolean isAmazonFireTv() {
        // Returns false while osInfo is still null, so this can be called before the platform
        // layer has called setOsInfo.
        OsInfo osInfo = getInstance().osInfo;
        return osInfo != null && osInfo.isAmazonFireTv();
    }

    /**
     * Wraps a listener so that each button callback is handed to GdxUtils.postRunnable instead of
     * being called directly on the thread the message box uses; showMessage with six arguments
     * uses it, showMessageMainThread does not.
     */
    private static class PostRunnableListenerProxy implements MessageBox.Listener {

        private final MessageBox.Listener listener;

        private PostRunnableListenerProxy(MessageBox.Listener listener) {
            this.listener = listener;
        }

        @Override
        public void positiveTapped() {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    listener.positiveTapped();
                }
            });
        }

        @Override
        public void neutralTapped() {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    listener.neutralTapped();
                }
            });
        }

        @Override
        public void negativeTapped() {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    listener.negativeTapped();
                }
            });
        }
    }

    /**
     * Recomputed by updatePPU() on create and on every resize; radius, mar and sizeLine are
     * derived from it at the same time.
     */
    private float ppu;
    public int radius;
    public int mar;
    /**
     * Its listener is attached to whatever native keyboard is passed to setNativeKeyboard.
     */
    public final KeyboardObserver keyboardObserver = new KeyboardObserver();
    public float sizeLine;

    private VideoPlayer videoPlayer;
    private INativeKeyboard nativeKeyboard;
    private RalmevelSkin skin;
    private RalmevelSkin epgWhiteSkin;
    private String version;
    private IPixmapLoader mImageLoader;
    private FavoriteManager mFavorites;
    private ReminderManager mReminderManager;
    private RecordManager mRecordManager;
    private ParentControlManager mParentControlManager;
    private NotificationManager mNotificationManager;

    /**
     * Private so that only Holder creates the instance. The five managers are built here from
     * ApiFacade.api(), so ApiFacade must be usable before the first getInstance() call.
     */
    private RalmevelApp() {
        getConfig().relativeDirectory = "";
        mFavorites = new FavoriteManager(ApiFacade.api());
        mReminderManager = new ReminderManager(ApiFacade.api());
        mRecordManager = new RecordManager(ApiFacade.api());
        mParentControlManager = new ParentControlManager(ApiFacade.api());
        mNotificationManager = new NotificationManager(ApiFacade.api());
    }

    private Texture statusBarTexture;
    private Drawable statusBarBackground;
    private Texture shadowHorizontalTexture;
    private Drawable shadowHorizontalDrawable;
    private Texture shadowVerticalTexture;
    private Drawable shadowVerticalDrawable;
    private Texture shadowMiniTexture;
    private Drawable shadowMiniDrawable;

    /**
     * Starts as an empty string until setPushId is called; subscribe() passes the current value to
     * the subscribe manager as it stands.
     */
    private String gcmRegId = "";

    private HandlerController mHandlerController;

    /**
     * Defaults to SimpleMessageBox until platform code installs its own through setMessageBox.
     */
    private MessageBox messageBox = new SimpleMessageBox();

    public Drawable getBack_fill_black() {
        return null;
    }

    public Drawable getShadowBackgroundHorizontal() {
        // The texture and its drawable are cached separately; the file is loaded only on the first
        // call and every later call returns the same drawable.
        if (shadowHorizontalTexture == null) {
            shadowHorizontalTexture = new Texture(Gdx.files.internal("data/banner_shadow_hor.png"));
        }

        if (shadowHorizontalDrawable == null) {
            shadowHorizontalDrawable = new TextureRegionDrawable(new TextureRegion(shadowHorizontalTexture));
        }
        return shadowHorizontalDrawable;
    }

    public Drawable getShadowBackgroundVertical() {
        if (shadowVerticalTexture == null) {
            shadowVerticalTexture = new Texture(Gdx.files.internal("data/banner_shadow_vert.png"));
        }

        if (shadowVerticalDrawable == null) {
            shadowVerticalDrawable = new TextureRegionDrawable(new TextureRegion(shadowVerticalTexture));
        }
        return shadowVerticalDrawable;
    }

    public Drawable getShadowBigDrawable() {
        // Phone layout gets the vertical shadow, every other layout the horizontal one;
        // getOsInfo() must already be set, since it is dereferenced without a null check.
        return (getOsInfo().getLayout() == OsInfo.Layout.Phone)
                ? getShadowBackgroundVertical() : getShadowBackgroundHorizontal();
    }

    public Drawable getShadowBackgroundMini() {
        if (shadowMiniTexture == null) {
            shadowMiniTexture = new Texture(Gdx.files.internal("data/banner_shadow_mini.png"));
        }

        if (shadowMiniDrawable == null) {
            shadowMiniDrawable = new TextureRegionDrawable(new TextureRegion(shadowMiniTexture));
        }
        return shadowMiniDrawable;
    }

    public Drawable getStatusBarBackground() {
        // The outer check makes later calls return the cached drawable; the inner one loads the
        // gradient file only once.
        if (statusBarBackground == null) {
            if (statusBarTexture == null) {
                statusBarTexture = new Texture(Gdx.files.internal("data/statusBarBackgroundGradient.png"));
            }
            statusBarBackground = new TextureRegionDrawable(new TextureRegion(statusBarTexture));
        }
        return statusBarBackground;
    }

    public String getPushId() {
        return gcmRegId;
    }

    public void setPushId(String gcmRegId) {
        this.gcmRegId = gcmRegId;
    }

    /**
     * Pauses and disposes the kernel before asking libGDX to exit, so skins, status bar and the
     * API observer are released first.
     */
    public void performExit() {
        getInstance().pause();
        getInstance().dispose();
        Gdx.app.exit();
    }

    public INativeKeyboard getNativeKeyboard() {
        return nativeKeyboard;
    }

    public void setNativeKeyboard(INativeKeyboard nativeKeyboard) {
        this.nativeKeyboard = nativeKeyboard;
        // The keyboard must not be null, since its listener is set at once; this ties native key
        // events to keyboardObserver.
        nativeKeyboard.setListener(keyboardObserver.listener);
    }

    public interface OsInfo {

        public enum Platform {
            Android,
            iOS
        }

        public enum Layout {
            Unknown,
            Phone,
            Tablet,
            TV;

            /**
             * Unknown is treated like Phone, so an undetected layout falls back to vertical
             * orientation; Tablet and TV are horizontal.
             */
            public boolean isVerticalOrientation() {
                return ((this == Phone) || (this == Unknown));
            }
        }

        Platform getPlatform();
        Layout getLayout();
        boolean isAmazonFireTv();


    }

    private OsInfo osInfo;

    public OsInfo getOsInfo() {
        return osInfo;
    }

    public void setOsInfo(OsInfo info) {
        this.osInfo = info;
    }

    private OpenURLInterface openURLInterface;

    public OpenURLInterface getOpenURLInterface() {
        return openURLInterface;
    }

    public void setOpenURLInterface(OpenURLInterface openURLInterface) {
        this.openURLInterface = openURLInterface;
    }

    public interface OpenURLInterface {
        void openURL(String url);
    }

    //FONT
    private RalmevelFontManager fontManager;

    public RalmevelFontManager getFontManager() {
        return fontManager;
    }

    //TOSTE
    public interface Toast {
        void show(String header, String message, int duration);
    }

    private Toast toast;

    public Toast getToast() {
        return toast;
    }

    //MessageBox
    public void setMessageBox(MessageBox _messageBox) {
        messageBox = _messageBox;
    }

    public void showMessage(String title, String description) {
        // The single "ok" label goes into the negativeButtonText slot with the positive and
        // neutral labels null, so dismissing the box reports negativeTapped, which the empty
        // listener ignores.
        messageBox.show(EMPTY_MESSAGEBOX_LISTENER, title, description, LF.trg("ok"), null, null);
    }

    public void showMessage(String title, String description, final Runnable runnable) {
        // Same one-button layout as above, so the "ok" button reports negativeTapped; only that
        // callback runs the caller's runnable, posted through GdxUtils.postRunnable. Positive and
        // neutral taps do nothing.
        messageBox.show(new MessageBox.Listener() {
            @Override
            public void positiveTapped() {

            }

            @Override
            public void neutralTapped() {

            }

            @Override
            public void negativeTapped() {
                GdxUtils.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                    }
                });
            }
        }, title, description, LF.trg("ok"), null, null);
    }

    /**
     * Hands the caller's listener to the box unwrapped, so callbacks arrive on whatever thread the
     * MessageBox implementation uses; the arguments are reordered to match show()'s negative,
     * positive, neutral order.
     */
    public void showMessageMainThread(String title, String description, String positiveButtonText, String neitralButtonText, String negativeButtonText, MessageBox.Listener listener) {
        messageBox.show(listener, title, description, negativeButtonText, positiveButtonText, neitralButtonText);
    }

    public void showMessage(String title, String description, String positiveButtonText, String neitralButtonText, String negativeButtonText, MessageBox.Listener listener) {
        // Same argument reordering as showMessageMainThread, but each callback goes through
        // PostRunnableListenerProxy.
        messageBox.show(new PostRunnableListenerProxy(listener), title, description, negativeButtonText, positiveButtonText, neitralButtonText);
    }

    public interface MessageBox {
        public interface Listener {
            void positiveTapped();

            void neutralTapped();

            void negativeTapped();

        }

        /**
         * Button labels come in the order negative, positive, neutral, unlike the positive,
         * neutral, negative order of the showMessage overloads.
         */
        public void show(Listener listener, String title, String description, String negativeButtonText, String positiveButtonText, String neitralButtonText);
    }

    public static class SimpleMessageBox implements MessageBox {

        @Override
        public void show(final Listener listener, String title, String description, String negativeButtonText, String positiveButtonText, String neitralButtonText) {
            Gdx.app.getInput().getTextInput(new Input.TextInputListener() {
                @Override
                public void input(String text) {
                    GdxUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            listener.positiveTapped();
                        }
                    });
                }

                @Override
                public void canceled() {
                    GdxUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            listener.negativeTapped();
                        }
                    });

                }
            }, title, description, null);

        }
    }

    public void setToast(Toast toast) {
        this.toast = toast;
    }

    private osCalendarIniter osCalendar;
    private GoOsSettings goOsSettings;

    public void setGoOsSettings(GoOsSettings settings) {
        goOsSettings = settings;
    }

    public static RalmevelApp getInstance() {
        // The JVM runs Holder's initializer once, on the first call here, so the instance and its
        // constructor-built managers appear only when first requested.
        return Holder.instance;
    }

    private static class Holder {
        public static final RalmevelApp instance = new RalmevelApp();
    }

    public interface RestartAppAction {
        void restart();
    }

    RestartAppAction restartAppAction;

    public void setRestartAppAction(RestartAppAction restart) {
        restartAppAction = restart;
    }

    public void restartAplication() {
        // Does nothing until platform code has supplied a RestartAppAction.
        if (restartAppAction != null) {
            restartAppAction.restart();
        }
    }

    private PCAssetFilter pcAssetFilter;

    public IPageableTileGroupAdapter.Filter<Asset> getPCAssetFilter() {
        // Built once on first request and reused; both this and the adult-movie filter read from
        // the same ParentControlManager made in the constructor.
        if (pcAssetFilter == null) {
            pcAssetFilter = new PCAssetFilter(mParentControlManager);
        }
        return pcAssetFilter;
    }

    private HideAdultMovieFilter hideAdultMovieFilter;

    public IPageableTileGroupAdapter.Filter<Movie> getHideAdultMovieFilter() {
        if (hideAdultMovieFilter == null) {
            hideAdultMovieFilter = new HideAdultMovieFilter(mParentControlManager);
        }
        return hideAdultMovieFilter;
    }


    public void createSkin() {
        FileHandle fileHandle = Gdx.files.internal("actorskins/whiteskins.json");
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("data/interface.pack"));
        // Set again here as well as in create(), so a skin built by a direct createSkin() call
        // still finds its pack directory.
        DDKernelConfig.packDirectorySource = "data/";
        skin = new RalmevelSkin(fileHandle, atlas);
    }

    public void handlePush(Map<String, Object> data) {
        // Both handlePush overloads share one HandlerController, created on the first push of
        // either kind.
        if (mHandlerController == null) {
            mHandlerController = new HandlerController();
        }

        mHandlerController.handle(data);
    }

    public void handlePush(String message) {
        if (mHandlerController == null) {
            mHandlerController = new HandlerController();
        }

        mHandlerController.handle(message);
    }

    public void showPopup(String header, String message, int duration) {
        // Silently drops the popup when no Toast has been installed.
        if (toast != null) {
            toast.show(header, message, duration);
        }
    }

    public void showPopup(String header, Exception message, int duration) {
        // A null exception or one with a null localized message becomes an empty string, so the
        // toast never receives null text.
        String msg = null;
        if (message != null) {
            msg = message.getLocalizedMessage();
        }

        if (msg == null) {
            msg = "";
        }

        if (toast != null) {
            toast.show(header, msg, duration);
        }
    }

    public void showOsSettings(GoOsSettings.Options options) {
        // Does nothing when no GoOsSettings hook is set; runNetworkDiagnostic below is this call
        // with the networkDiagnostic option.
        if (goOsSettings != null) {
            goOsSettings.showSettings(options);
        }
    }

    public void runNetworkDiagnostic() {
        if (goOsSettings != null) {
            goOsSettings.showSettings(GoOsSettings.Options.networkDiagnostic);
        }

    }

    public interface osCalendarIniter {
        Calendar initCalendar();
    }

    public interface GoOsSettings {
        public enum Options {
            mainSettingsOption,
            networkSettingsOption,
            openOSBrowserOption,
            openOSBrowserOnOperatorOption,
            openOSMovieStore,
            networkDiagnostic
        }

        void showSettings(Options option);


    }

    public void setOSCalendar(osCalendarIniter initer) {
        osCalendar = initer;
    }

    public Calendar getCalendar() {
        // Asks the platform hook for a new Calendar on every call and returns null when no hook is
        // set, so callers must handle null.
        return (osCalendar != null) ? osCalendar.initCalendar() : null;
    }

    public float getScreenMarginsPercent() {
        // Stays 0 when nothing has been saved yet or when reading the preferences throws; the
        // error is only logged.
        float value = 0;
        try {
            String prefName = RalmevelApp.class.getCanonicalName() + ".saveScreenMagrinSettings";
            Preferences prefs = Gdx.app.getPreferences(prefName);
            value = prefs.getFloat("saveMargingScreenPercent", 0f);
        } catch (Exception e) {
            GdxUtils.error(LOG_TAG, "getScreenMarginsPercent", e);
        }
        return value;
    }

    public void setScreenMarginsPercent(float magrinPercent) {
        // Uses the same preferences name and key as the getter and flushes at once so the value
        // persists; unlike the getter, exceptions are not caught here.
        String prefName = RalmevelApp.class.getCanonicalName() + ".saveScreenMagrinSettings";
        Preferences prefs = Gdx.app.getPreferences(prefName);
        prefs.putFloat("saveMargingScreenPercent", magrinPercent);
        prefs.flush();
    }

    private void updatePPU() {
        ppu = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) / Config.MIN_TILE_COUNT;
        // The final value comes from PpuCalc, given MIN_TILE_COUNT, the shorter screen side and
        // the skin's TileBaseGroupStyle, so the skin must exist before this runs. The derived
        // sizes are truncated: a ppu of 90 gives radius (int) 3.6 = 3, mar (int) 0.9 = 0 and
        // sizeLine 1.17.
        ppu = PpuCalc.calculatePpuWithExternalMargin(Config.MIN_TILE_COUNT,
                Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()),
                skin.get(TileBaseGroupStyle.class));
        radius = (int) (ppu * 0.04f);
        mar = (int) (ppu * 0.01f);
        sizeLine = ppu * 0.013f;
    }

    private void createApp() {
        // The order matters: saved PPU settings first, then the skin that updatePPU() reads, then
        // localization, and only then the PPU values, the API observer and the first screen.
        PpuModeActor.loadAndApplyCurentPPUSettings();
        createSkin();
        createLocalization();
        updatePPU();
        ApiFacade.api().register(this);
        GdxUtils.log(LOG_TAG, "show LoginScreen screen");
        // Frames are drawn only on request, as with requestRendering() below, or while some holder
        // has called startContinuousRendering.
        Gdx.graphics.setContinuousRendering(false);
        // getDataManager() creates the data manager and its updater on first use; a stored login
        // goes to InitScreen, otherwise LoginScreen.
        if (getDataManager().isLogged()) {
            showScreen(InitScreen.class, false);
        } else {
            showScreen(LoginScreen.class, true);
        }

        GdxUtils.requestRendering();
        // Built once; dispose() sets it back to null, so restart() creates a new status bar with
        // the new skin.
        if (statusBar == null) {
            statusBar = new StatusBarActor(skin, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            statusBar.setTransform(false);
        }

    }

    @Override
    public void create() {
        // Set before super.create() so the kernel already sees the pack directory while it
        // initializes.
        DDKernelConfig.packDirectorySource = "data/";
        super.create();

        createApp();
    }

    private StatusBarActor statusBar;

    public StatusBarActor getStatusBar() {
        return statusBar;
    }

    private void createLocalization() {
        // Localization files are read from the internal "localization" folder, and the chosen
        // language is kept under a preferences name built from this class's canonical name.
        FileHandle rootLocalizationFileHandle = Gdx.files.internal("localization");
        FileLocalizationProvider provider = new FileLocalizationProvider(rootLocalizationFileHandle);
        LocalizationFacade.defaultLocalizationFacade().setProvider(provider);
        LocalizationFacade.defaultLocalizationFacade().setPrefName(RalmevelApp.class.getCanonicalName() + ".lang");
        // "en" and Config.ALLOWED_LANG are passed to initialize.
        LocalizationFacade.defaultLocalizationFacade().initialize("en", Config.ALLOWED_LANG);
    }

    private Drawable alphaMask;

    public Drawable getAlphaMask() {
        // Built once from radius and mar as they stand on the first call; later resizes change
        // those fields but do not rebuild this mask.
        if (alphaMask == null) {
            alphaMask = GraphicsUtils.getPixmap(radius, mar);
        }
        return alphaMask;
    }

    @Override
    public void pause() {
        GdxUtils.log(LOG_TAG, "pause");
        super.pause();
    }

    @Override
    public void setScreen(Screen screen) {
        GdxUtils.log(LOG_TAG, "setScreen=" + screen);
        super.setScreen(screen);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void resize(int width, int height) {
        GdxUtils.log(LOG_TAG, "resize width=" + width + " height=" + height);
        // Sizes are recomputed before the status bar and the kernel react, so both see the new ppu
        // values.
        updatePPU();
        if (statusBar != null) {
            statusBar.updateSize(width, height);
        }

        // Dropping the shared batch makes the next getSpriteBatch() call build a new one after the
        // size change.
        if (RalmevelApp.spriteBatch != null) {
            RalmevelApp.spriteBatch.dispose();
            RalmevelApp.spriteBatch = null;
        }

        super.resize(width, height);
        GdxUtils.requestRendering();
    }

    /**
     * Continuous rendering stays on while this set holds at least one holder; being a set, a
     * holder added twice counts once, so one stop call from it ends its hold.
     */
    private Set<Object> continuousRenderingHolders = new HashSet<Object>();

    public synchronized void startContinuousRendering(Object holder) {
        continuousRenderingHolders.add(holder);
        // With holders A and B added, stopping A leaves size 1 and rendering on; stopping B then
        // leaves 0 and turns it off.
        Gdx.graphics.setContinuousRendering(continuousRenderingHolders.size() > 0);
    }

    @Override
    public void dispose() {
        // Undoes the register call in createApp so no API notification reaches a disposed app.
        ApiFacade.api().unregister(this);
        if (skin != null) {
            skin.dispose();
            skin = null;
        }

        if (statusBar != null) {
            statusBar.dispose();
            statusBar = null;
        }

        super.dispose();
    }

    public synchronized void stopContinuousRendering(Object holder) {
        continuousRenderingHolders.remove(holder);
        Gdx.graphics.setContinuousRendering(continuousRenderingHolders.size() > 0);
    }

    public void resetContinuousRendering() {
        // Forgets every holder at once; any exception from switching the render mode is swallowed.
        continuousRenderingHolders.clear();
        try {
            Gdx.graphics.setContinuousRendering(false);
        } catch (Exception exc) {

        }
    }

    public Skin getAppSkin() {
        return skin;
    }

    public Skin getAppEPGSkin() {
        // Built on first request from its own JSON and a separate atlas instance, then reused;
        // dispose() does not reset it.
        if (epgWhiteSkin == null) {
            FileHandle fileHandle = Gdx.files.internal("actorskins/whiteskins_epg.json");
            TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("data/interface.pack"));
            epgWhiteSkin = new RalmevelSkin(fileHandle, atlas);
        }
        return epgWhiteSkin;
    }


    public float getPpu() {
        return ppu;
    }

    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPixmapLoader(IPixmapLoader loader) {
        mImageLoader = loader;
    }

    public Drawable getDrawableRegion(String name, String regionName) {
        // Builds a new drawable on every call; nothing is cached here.
        return new TextureRegionDrawable(getRegion(name, regionName));
    }

    public Drawable getDrawablePatchDrawable(String name, String regionName) {
        return new NinePatchDrawable(getNinePath(name, regionName));
    }


    public static void resetDataManager() {
        // Only the data manager is cleared; the next getDataManager() call builds a new one and a
        // new updater with it.
        getInstance().dataManager = null;
    }

    public static DataManager getDataManager() {
        // Creating the data manager also creates its updater, so getDataManagerUpdater() returns
        // null until this has run at least once.
        if (getInstance().dataManager == null) {
            getInstance().dataManager = new DataManager(ApiFacade.api());
            getInstance().dataManagerUpdater = new DataManagerUpdater(getInstance().dataManager, ApiFacade.api(), null);
        }
        return getInstance().dataManager;
    }

    public static ShareDataManager getShareDataManager() {
        if (getInstance().shareDataManager == null) {
            // Takes the dataManager field directly rather than calling getDataManager(), so if
            // this runs first the share manager receives null; once built, it keeps its data
            // manager even after resetDataManager().
            getInstance().shareDataManager = new ShareDataManager(getInstance().dataManager, ApiFacade.api(), null);
        }
        return getInstance().shareDataManager;
    }

    public static DataManagerUpdater getDataManagerUpdater() {
        return getInstance().dataManagerUpdater;
    }

    public static PurchaseManager purchaseManager() {
        if (getInstance().mPurchaseManager == null) {
            getInstance().mPurchaseManager = new PurchaseManager(ApiFacade.api());
        }
        return getInstance().mPurchaseManager;
    }

    public static FavoriteManager favorites() {
        return getInstance().mFavorites;
    }

    public static ReminderManager reminders() {
        return getInstance().mReminderManager;
    }

    public static ParentControlManager parent() {
        return getInstance().mParentControlManager;
    }

    public static NotificationManager notifications() {
        return getInstance().mNotificationManager;
    }

    private DataManager dataManager;
    private DataManagerUpdater dataManagerUpdater;
    private ShareDataManager shareDataManager;
    private PurchaseManager mPurchaseManager;

    public static SpriteBatch getSpriteBatch() {
        if (spriteBatch == null) {
            spriteBatch = new SpriteBatch();
            spriteBatch.maxSpritesInBatch = 50000;
        }
        return spriteBatch;
    }

    public static RecordManager records() {
        return getInstance().mRecordManager;
    }

    public static ApiFacade api() {
        return ApiFacade.instance();
    }

    private boolean enableImageFilter;

    @Override
    public void update(Observable observable, Object arg) {
        // Notifications from the default localization facade are skipped; every other argument is
        // cast to NotificationMessage, so a different argument type would throw.
        if (observable != LocalizationFacade.defaultLocalizationFacade()) {
            NotificationMessage msg = (NotificationMessage) arg;
            if (msg.successful) {
                handleResponse(msg);
            } else {
                handleError(msg);
            }
        }
    }

    private void handleResponse(NotificationMessage msg) {
    }

    private void handleError(NotificationMessage msg) {
        // Acts only on failed messages that carry an error, and skips the query whose id is 20485,
        // while a message with no query is still handled.
        if (msg.error != null && !msg.successful
            && (msg.query == null || msg.query.id != 20485)) {
            if (msg.error instanceof TokenMissingError) {
                // Pending requests are cancelled and token data cleared right away, before the
                // screen change, so no request goes out with the missing token.
                ApiFacade.api().cancelAllRequest();
                getDataManager().clearTokenData();
                // The screen switch is posted through GdxUtils.postRunnable and skipped when the
                // login screen is already showing, so several token errors do not stack login
                // screens.
                GdxUtils.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                Screen current = getScreen();
                if (!(current instanceof LoginScreen)) {
                    showScreen(LoginScreen.class);
                }
                    }
                });

                GdxUtils.error(LOG_TAG, "show login screen");
            }

            if (msg.error instanceof InvalidCredentialsError) {
                // Wrong credentials only show a popup; the user stays on the current screen.
                showPopup(LF.trg("error_header"), msg.error.getLocalizedMessage(), 1);
            }
        }
    }

    public boolean isEnableImageFilter() {
        return enableImageFilter;
    }

    public void setEnableImageFilter(boolean enableImageFilter) {
        this.enableImageFilter = enableImageFilter;
    }

    @Override
    public String tr(String... strings) {
        // Passes getClass() to LF, so lookups use RalmevelApp as their context.
        return LF.tr(getClass(), strings);
    }

    @Override
    public String trd(String defaultValue, String... strings) {
        return LF.trd(getClass(), defaultValue, strings);
    }

    public static boolean isIos() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public static boolean deviceSupportDASH() {
        // Reports DASH support for every application type except iOS.
        return !isIos();
    }

    private SubscribeManager subscribeManager;

    private void createSubscriber() {
        // Built once and shared by subscribe() and unsubscribe(); its listener ignores completion
        // and errors, so results are not reported back to callers.
        if (subscribeManager == null) {
            subscribeManager = new SubscribeManager(ApiFacade.api());
            subscribeManager.registerListener(new SubscribeListener() {
                @Override
                public void subscribeComplete() {

                }

                @Override
                public void unSubscribeComplete() {

                }

                @Override
                public void error(Exception error) {

                }
            });
        }
    }

    public void subscribe() {
        createSubscriber();
        // The push token is set even when not signed in, but the subscription request is sent only
        // if the API reports an authenticated session.
        subscribeManager.setPushToken(getInstance().getPushId());
        if (api().isAuth()) {
            subscribeManager.subscribe();
        }
    }

    /**
     * On logout, while the token is still set: the push token is withdrawn from the API.
     */
    public void unsubscribe() {
        // Creating the manager here lets unsubscribe work even if subscribe() was never called.
        createSubscriber();
        subscribeManager.unSubscribe();
    }

    /**
     * Platform players subclass this and implement openVideoPlayerInternal; callers use the final
     * openVideoPlayer, which first looks up a stored bookmark and then hands the VideoInfo on.
     */
    public abstract static class VideoPlayer {
        public abstract void openVideoPlayerInternal(VideoInfo videoInfo);

        final private static String TAG = VideoInfo.class.getSimpleName();

        /**
         * -1 when no time is recorded; SubscriptionObserver sets it to thirty minutes ahead after
         * a successful unblocked check and back to -1 otherwise.
         */
        long validNonBlockTime = -1;

        private void checkSubscriberInfo(Runnable runnable) {
            // Runs the runnable at once on the calling thread, with no check of its own.
            runnable.run();
        }

        private void loadBookmarks(final VideoInfo videoInfo,
                                   final BookmarkRunnable runnable
        ) {

            // Anything other than VOD skips the network lookup and reports -1, so the position is
            // left unchanged.
            if (videoInfo.type != VideoInfo.StreamType.VOD) {
                runnable.apply(-1L);
                return;
            }

            GdxUtils.log(TAG, "loadBookmarks videoInfo.getAssetId() = " + videoInfo.getAssetId());

            final ApiFacade mApiInterface = ApiFacade.api();

            // A one-shot observer: it reacts only to the reply of its own query and unregisters
            // itself after the first match, success or failure.
            Observer observer = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    NotificationMessage msg = (NotificationMessage) data;

                    // Here this is the anonymous observer itself, the same object set as the query
                    // tag below, so replies to other bookmark requests are ignored.
                    if (msg.query != null && msg.query.tag == this && msg.query.id == 16897) {
                        if (msg.successful) {
                            final Bookmark bookmark = (Bookmark) msg.response;
                            GdxUtils.log(VideoPlayer.TAG, "bookmark.bookmark=" + bookmark.bookmark);
                            // On success the stored bookmark is passed on; on failure -1 is
                            // passed, so the player still opens, from its current position.
                            runnable.apply(bookmark.bookmark);
                        } else {
                            runnable.apply(-1);
                        }
                        mApiInterface.unregister(this);
                    }
                }
            };

            // Registered before the request is sent so the reply cannot arrive before the observer
            // is listening.
            mApiInterface.register(observer);

            Query.QueryBuilder query = ApiQuery.getBookmark(videoInfo.getAssetId());
            query.tag(observer);
            mApiInterface.lighthouseRequest(query, Bookmark.class);
        }

        public final void openVideoPlayer(final VideoInfo videoInfo) {
            GdxUtils.log(TAG, "open: " + videoInfo);
            final BookmarkRunnable bookmarkRunnable = new BookmarkRunnable() {
                @Override
                public void apply(long bookmarkSeconds) {
                    // Only a non-negative value replaces currentPosition; a bookmark of 125 starts
                    // playback at 125 seconds, while -1 from a failed or skipped lookup keeps the
                    // existing position.
                    if (bookmarkSeconds >= 0) {
                        videoInfo.currentPosition = bookmarkSeconds;
                    }
                    openVideoPlayerInternal(videoInfo);
                }
            };

            loadBookmarks(videoInfo, bookmarkRunnable);
        }

        private interface BookmarkRunnable {
            void apply(long bookmarkSeconds);
        }
    }

    public int getMinTileCount() {
        return Config.MIN_TILE_COUNT;
    }

    public int getMinEPGRowCount() {
        return Config.MIN_EPG_ROW_COUNT;
    }

    public void initImageLoader() {
        // Images are cached in memory and on disk, scaled with IN_SAMPLE_INT and shown with
        // SimpleBitmapDisplayer by default.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Loader threads run one step below normal priority, queued tasks are handled in FIFO
        // order, disk cache files are named with MD5, and the texture cache is 256,000,000 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder()
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .textureCacheSize(256000000)//256mb
                .build();

        ImageLoader.getInstance().init(config);
    }

    public void restart() {
        // dispose() unregisters the observer and frees the skin and status bar, the back stack is
        // then cleared, and create() rebuilds everything and shows the screen for the current
        // login state.
        dispose();
        clearBackStack();
        create();
    }


}
