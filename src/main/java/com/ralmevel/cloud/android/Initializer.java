/*
 * Wires the Android side of the app into the shared core: onStartApp fills AppInfo.shared and
 * installs loggers, the Volley-backed ApiFacade, storage, OS info, and the parent-control and
 * record managers. onStartActivity installs the callbacks that must hold an Activity: settings,
 * restart, URL opening, video player, message box and the HDCP flag. Each step replaces a global
 * hook on RalmevelApp, ApiFacade or a library logger. The getters return null until onStartApp has
 * run, because the fields they read are assigned only there.
 */
package com.ralmevel.cloud.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;

import com.android.volley.RequestQueue;
import com.galleza.gdxuil.utils.StorageUtils;
import com.galleza.gdxuil.utils.UILLogger;
import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.localization.TLogger;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.impl.LoadObservable;
import com.galleza.ralmevel.api.query.Query;
import com.galleza.ralmevel.api.websocket.IWebSocket;
import com.galleza.ralmevel.api.websocket.IWebSocketFactory;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.android.api.VolleyAccessor;
import com.ralmevel.cloud.android.api.net.VolleyBall;
import com.ralmevel.cloud.android.impl.AndroidBackParentControlManager;
import com.ralmevel.cloud.android.impl.AndroidBackRecordManager;
import com.ralmevel.cloud.android.impl.AndroidGdxParentControl;
import com.ralmevel.cloud.android.impl.AndroidHandlerQueue;
import com.ralmevel.cloud.android.impl.AndroidVideoPlayer;
import com.ralmevel.cloud.android.impl.ChannelStoreProvider;
import com.ralmevel.cloud.android.internal.AndroidAlertMessageBox;
import com.ralmevel.cloud.android.internal.DeviceInfo;
import com.ralmevel.cloud.android.internal.PropertyAccessor;
import com.ralmevel.cloud.android.websocket.AndroidWebSocket;
import com.ralmevel.cloud.app.AppInfo;
import com.ralmevel.cloud.datamanager.DataManager;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.screen.ErrorScreen;
import com.ralmevel.cloud.managers.parent.IParentControlManager;
import com.ralmevel.cloud.managers.record.GdxFrontRecordManager;
import com.ralmevel.cloud.managers.record.IRecordManager;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

import ua.com.integer.dde.util.DUtils;

/**
 * Process-wide singleton that plugs the Android implementations into RalmevelApp, ApiFacade and the
 * shared library loggers. onStartApp runs once per process, and onStartActivity rebinds the parts
 * that need an Activity.
 */
public class Initializer implements ITranslate {
    private static final String TAG = Initializer.class.getSimpleName();

    /**
     * Request code for launching NetworkDiagnosticsActivity with startActivityForResult; its
     * result comes back to the launching activity's onActivityResult under this value.
     */
    public static final int REQUEST_NETWORK_DIAGNOSTIC = 1002;

    /**
     * Created eagerly when the class loads, and the constructor is private, so this is the only
     * instance.
     */
    public static final Initializer shared = new Initializer();
    /**
     * Tag for every query logged through the ApiFacade logger hook.
     */
    private static final String QUERY_TAG = "QUERY";

    /**
     * Assigned by initializeNetwork during onStartApp; null before that.
     */
    @Nullable
    private RequestQueue requestQueue;
    /**
     * Weak so the singleton does not keep a finished activity in memory; null until the first
     * onStartActivity.
     */
    @Nullable
    private WeakReference<Activity> lastActivity;
    /**
     * Back-end half of parental control, exposed through getParentControlManager; the Gdx-facing
     * wrapper registered with RalmevelApp talks to it.
     */
    private AndroidBackParentControlManager parentControlManager;

    /**
     * Bound to the main looper and kept for the process lifetime, so parental-control work handed
     * to AndroidGdxParentControl runs on the UI thread.
     */
    private Handler parentControlHandler;

    /**
     * Back-end record manager; RalmevelApp sees it only through the GdxFrontRecordManager that
     * wraps it.
     */
    private IRecordManager recordManager;

    /**
     * Created in onStartApp; null before that.
     */
    @Nullable
    private ChannelStoreProvider channelStoreProvider;

    @Nullable
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public IParentControlManager getParentControlManager() {
        return parentControlManager;
    }

    private Initializer() {
    }

    /**
     * Rebinds only when the activity differs from the remembered live one and either nothing live
     * is remembered or replace is true. For example, A starts first: nothing is remembered, so A
     * binds. B then starts with replace false while A is alive: no rebind, and callbacks keep
     * using A. With replace true, B binds. Starting A again does nothing.
     */
    public void onStartActivity(@NonNull Activity activity, boolean replace) {
        Log.i(TAG, "attach activity: " + activity.getClass().getSimpleName() + ", replace: " + replace);

        Activity behindActivity = lastActivity != null ? lastActivity.get() : null;
        // isDestroyed exists only from API 17, so on older releases only isFinishing rules the old
        // activity out.
        if (behindActivity != null && (behindActivity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && behindActivity.isDestroyed()))) {
            behindActivity = null;
        }
        boolean behindActivityFlag = behindActivity != activity;
        boolean replaceOrLastActvity = (behindActivity == null || replace);

        if (behindActivityFlag && replaceOrLastActvity) {
            // Held weakly. A finishing or destroyed activity counts as not held, so the next started
            // activity rebinds even with replace false.
            lastActivity = new WeakReference<>(activity);

            // Each call below overwrites the matching RalmevelApp hook with one that captures this
            // activity, so the previous activity stops being used.
            initializeGoToSettings(activity);
            initializeRestart(activity);

            initializeOpenURL(activity);

            initializeVideoPlayer(activity);
            initializeMessageBox(activity);
            initializeAppInfoHDCP(activity);
        }
    }

    /**
     * Meant to run once per process. A second call builds a new request queue and new managers and
     * overwrites every hook, leaving the earlier objects unreferenced here.
     */
    public void onStartApp(@NonNull Application application) {
        Log.i(TAG, "start app");

        // Loggers are installed before any other step.
        initializeLogger();

        initializeNetwork(application);

        initializeToast();
        initializeVersion(application);
        initializeOsInfo(application);

        initializeStorageUtils(application);

        initializeAppInfo(application);

        initializePC(application);
        initializeRecordManager(application);
        initializeChannelStore();

        RalmevelApp.getInstance().initImageLoader();
        RalmevelApp.getInstance().getConfig().relativeDirectory="assets/";
        RalmevelApp.getInstance().setEnableImageFilter(true);
        RalmevelApp.getInstance().setOSCalendar(new AndroidOsCalendarIniter());
        // Push id comes from the app's private preferences; it is an empty string when none has
        // been stored.
        RalmevelApp.getInstance().setPushId(application.getSharedPreferences("com.ralmevel.cloud.pref", Context.MODE_PRIVATE).getString(DataManager.PREFERENCES_PUSH_ID, ""));
    }

    /**
     * A null message is logged as an empty string; the throwable may be null. The same holds for
     * loge and logw.
     */
    private void logv(String tag, String message, Throwable throwable) {
        Log.v(tag, message == null ? "" : message, throwable);
    }

    private void loge(String tag, String message, Throwable throwable) {
        Log.e(tag, message == null ? "" : message, throwable);
    }

    private void logw(String tag, String message, Throwable throwable) {
        Log.w(tag, message == null ? "" : message, throwable);
    }

    private void initializeLogger() {
        // Every query is logged at verbose level as its toString under the QUERY tag.
        ApiFacade.instance().setLogger(new ApiFacade.Logger() {
            @Override
            public void log(Query query) {
                logv(QUERY_TAG, query.toString(), null);
            }
        });

        // These four hooks are static fields, so setting them here routes logging from those
        // libraries to Logcat for the whole process.
        GdxUtils.logger = new GdxUtils.Logger() {
            @Override
            public void v(String tag, String message, Throwable throwable) {
                logv(tag, message, throwable);
            }

            @Override
            public void e(String tag, String message, Throwable throwable) {
                loge(tag, message, throwable);
            }

            @Override
            public void w(String tag, String message, Throwable throwable) {
                logw(tag, message, throwable);
            }
        };

        UILLogger.logger = new UILLogger.ILogger() {
            @Override
            public void v(String tag, String message, Throwable throwable) {
                logv(tag, message, throwable);
            }

            @Override
            public void e(String tag, String message, Throwable throwable) {
                loge(tag, message, throwable);
            }

            @Override
            public void w(String tag, String message, Throwable throwable) {
                logw(tag, message, throwable);
            }
        };

        TLogger.logger = new TLogger.ILogger() {
            @Override
            public void v(String tag, String message, Throwable throwable) {
                logv(tag, message, throwable);
            }

            @Override
            public void e(String tag, String message, Throwable throwable) {
                loge(tag, message, throwable);
            }

            @Override
            public void w(String tag, String message, Throwable throwable) {
                logw(tag, message, throwable);
            }
        };

        DUtils.logger = new DUtils.ILogger() {
            @Override
            public void v(String tag, String message, Throwable throwable) {
                logv(tag, message, throwable);
            }

            @Override
            public void e(String tag, String message, Throwable throwable) {
                loge(tag, message, throwable);
            }

            @Override
            public void w(String tag, String message, Throwable throwable) {
                logw(tag, message, throwable);
            }
        };
    }

    /**
     * Fills the shared AppInfo from the package manager, system properties and Build. If the
     * package lookup fails, appVersion stays empty and the error is logged.
     */
    private void initializeAppInfo(@NonNull Context context) {
        AppInfo appInfo = AppInfo.shared;

        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            loge(TAG, "appVersion", e);
            e.printStackTrace();
        }

        String osVersion;
        String osName;

        // StringUtils.isNotEmpty treats both null and empty as absent, so only a real value
        // selects the Fire OS branch.
        String fireTVOsVersion = PropertyAccessor.getValue("ro.build.version.fireos");
        if (StringUtils.isNotEmpty(fireTVOsVersion)) {
            osVersion = fireTVOsVersion;
            osName = "Fire OS";
        } else {
            // For example, with no Fire OS property, API 28 and an empty BASE_OS, the name is
            // Android and the version is the release string such as 9.
            osVersion = Build.VERSION.RELEASE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //android 6.0+

                osName = (StringUtils.isEmpty(Build.VERSION.BASE_OS)) ? "Android" : Build.VERSION.BASE_OS;
            } else {
                //older android
                osName = "Android";
            }
        }

        appInfo.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        appInfo.deviceOS = osName;
        appInfo.deviceOSVersion = osVersion;
        appInfo.appName = "wifilivetv";
        appInfo.deviceIsSTB = DeviceInfo.isTv(context);
        appInfo.appVersion = appVersion;
        // Brand and model joined by one space, e.g. BRAND acme and MODEL X1 give acme X1; the
        // friendly name uses the same value.
        appInfo.deviceModel = Build.BRAND + " " + Build.MODEL;
        appInfo.userfriendlyName = Build.BRAND + " " + Build.MODEL;
        appInfo.hasHDMI = DeviceInfo.isHdmiSwitchSet();
    }

    /**
     * Needs an Activity for its window manager's display, which is why it runs from
     * onStartActivity rather than onStartApp.
     */
    private void initializeAppInfoHDCP(@NonNull Activity activity) {
        AppInfo appInfo = AppInfo.shared;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Either flag is enough. A display reporting only FLAG_SECURE still sets hasHDCP to
            // true; on releases before API 17 the flags cannot be read and the value is false.
            appInfo.hasHDCP = ((display.getFlags() & Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) != 0 ||
                    (display.getFlags() & Display.FLAG_SECURE) != 0);
        } else {
            appInfo.hasHDCP = false;
        }
    }

    /**
     * The front manager gets a main-looper queue, so work it posts through AndroidHandlerQueue
     * runs on the UI thread. The back manager stays in a field for getRecordManager.
     */
    private void initializeRecordManager(@NonNull Application application) {
        Handler handler = new Handler(application.getMainLooper());
        recordManager = new AndroidBackRecordManager();
        GdxFrontRecordManager front = new GdxFrontRecordManager(recordManager, new AndroidHandlerQueue(handler));
        RalmevelApp.records().setFrontRecordManager(front);
    }

    private void initializeChannelStore(){
        channelStoreProvider = new ChannelStoreProvider();
    }

    /**
     * The cache directory is resolved on each call, not once. It prefers external cache and falls
     * back to internal cache when getExternalCacheDir returns null, as it does when external
     * storage is unavailable.
     */
    private void initializeStorageUtils(final Context ctx) {
        StorageUtils.setStorageInfo(new StorageUtils.StorageInfo() {
            @Override
            public File getCacheDir() {
                File cacheDir;
                cacheDir = ctx.getExternalCacheDir();
                if (cacheDir == null)
                    cacheDir = ctx.getCacheDir();
                return cacheDir;
            }
        });
    }

    /**
     * Same pattern as the record manager: a main-looper handler and the back manager are given to
     * the Gdx-facing wrapper, which is what RalmevelApp receives.
     */
    private void initializePC(final Context ctx) {
        parentControlManager = new AndroidBackParentControlManager();

        parentControlHandler = new Handler(ctx.getMainLooper());
        AndroidGdxParentControl pc = new AndroidGdxParentControl(parentControlHandler, parentControlManager);

        RalmevelApp.parent().setParentControlManagerImpl(pc);


    }

    /**
     * Receives the Application from onStartApp. Tablet and TV are computed once here, while
     * isAmazonFireTv is evaluated on every call with the captured context.
     */
    private void initializeOsInfo(final Context activity) {

        final boolean isTablet = DeviceInfo.isTablet(activity);
        final boolean isTv = DeviceInfo.isTv(activity);

        RalmevelApp.getInstance().setOsInfo(new RalmevelApp.OsInfo() {
            @Override
            public Platform getPlatform() {
                return Platform.Android;
            }

            @Override
            public boolean isAmazonFireTv() {
                return DeviceInfo.isAmazonFireTv(activity);
            }

            @Override
            public Layout getLayout() {
                // TV takes precedence, so a device reported as both TV and tablet gets Layout.TV;
                // a device that is neither gets Phone.
                return isTv ? Layout.TV : isTablet ? Layout.Tablet : Layout.Phone;
            }
        });
    }

    /**
     * Bound to the activity, so each rebind in onStartActivity replaces the message box.
     */
    private void initializeMessageBox(Activity activity) {
        RalmevelApp.getInstance().setMessageBox(new AndroidAlertMessageBox(activity));
    }


    /**
     * A new player is created for every rebinding activity, replacing the previous one in
     * RalmevelApp.
     */
    private void initializeVideoPlayer(Activity activity) {
        AndroidVideoPlayer androidVideoPlayer = new AndroidVideoPlayer(activity);
        RalmevelApp.getInstance().setVideoPlayer(androidVideoPlayer);
    }

    /**
     * Builds one request queue shared by the ApiFacade implementation and getRequestQueue.
     */
    private void initializeNetwork(Context ctx) {

        requestQueue = VolleyBall.newRequestQueue(ctx);

        // Must run before setImpl, because the accessor is built with the observable read back
        // from ApiFacade on the next line.
        ApiFacade.instance().setLoadObservable(new LoadObservable());
        ApiFacade.instance().setImpl(new VolleyAccessor(ctx, requestQueue, ApiFacade.instance().getLoadObservable()));
        // Every request for a socket gets a fresh AndroidWebSocket.
        ApiFacade.instance().setWebSocketFactory(new IWebSocketFactory() {
            @Override
            public IWebSocket createWebSocket() {
                return new AndroidWebSocket();
            }
        });

        // Installed as the JVM-wide default CookieHandler, so java.net connections in this process
        // share one in-memory cookie store.
        CookieManager defaultCookieManager = new CookieManager();
        CookieHandler.setDefault(defaultCookieManager);
        OkHttpClient client = new OkHttpClient();
        client.setCookieHandler(defaultCookieManager);
    }


    /**
     * Returns an empty string when the package lookup fails.
     */
    private String getAppVersion(Context ctx) {
        String versionName;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    private void initializeVersion(Context ctx) {
        RalmevelApp.getInstance().setVersion(getAppVersion(ctx));
    }

    /**
     * The URL is opened on the UI thread. Any failure, such as no app handling the ACTION_VIEW
     * intent, is logged and the raw URL is shown in a dialog instead. The null button listener
     * only closes it.
     */
    private void initializeOpenURL(final Activity activity) {
        RalmevelApp.OpenURLInterface openURLInterface = new RalmevelApp.OpenURLInterface() {


            @Override
            public void openURL(final String url) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                            activity.startActivity(i);
                        } catch (Exception e) {
                            Log.e(AndroidLauncher.TAG, "error", e);
                            new AlertDialog.Builder(activity)
                                    .setTitle(tr("open_url", "title"))
                                    .setMessage(url)
                                    .setPositiveButton(tr("open_url", "ok"), null)
                                    .create()
                                    .show()
                            ;
                        }
                    }
                });


            }

        };
        RalmevelApp.getInstance().setOpenURLInterface(openURLInterface);
    }

    /**
     * Forwards core toasts to ErrorScreen unchanged, with the time value passed through as given.
     */
    private void initializeToast() {
        RalmevelApp.Toast toast = new RalmevelApp.Toast() {
            @Override
            public void show(String title, String description, int time) {
                ErrorScreen.showToast(title, description, time);
            }
        };
        RalmevelApp.getInstance().setToast(toast);
    }

    /**
     * Restarts by scheduling the launch intent on AlarmManager with RTC 100 ms ahead, then calling
     * System.exit(0). The alarm then starts a new process. Each null check and any exception only
     * log, and the process keeps running.
     */
    private void initializeRestart(final Context context) {

        RalmevelApp.RestartAppAction restartAppAction = new RalmevelApp.RestartAppAction() {
            @Override
            public void restart() {
                try {
                    if (context != null) {
                        PackageManager pm = context.getPackageManager();
                        if (pm != null) {
                            Intent mStartActivity = pm.
                                    getLaunchIntentForPackage(context.getPackageName());
                            if (mStartActivity != null) {
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                int mPendingIntentId = 264573;
                                // FLAG_CANCEL_CURRENT drops any earlier pending intent with the
                                // same id and extras. FLAG_IMMUTABLE is needed because Android 12
                                // and later require an explicit mutability flag.
                                PendingIntent mPendingIntent =
                                        PendingIntent.getActivity(context, mPendingIntentId,
                                                mStartActivity,
                                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                AlarmManager mgr = (AlarmManager) context.
                                        getSystemService(Context.ALARM_SERVICE);
                                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                                        mPendingIntent);
                                System.exit(0);
                            } else {
                                Log.e(TAG, "Was not able to restart application, mStartActivity null");
                            }
                        } else {
                            Log.e(TAG, "Was not able to restart application, PM null");
                        }
                    } else {
                        Log.e(TAG, "Was not able to restart application, Context null");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Was not able to restart application");
                }
            }
        };

        RalmevelApp.getInstance().setRestartAppAction(restartAppAction);

    }


    /**
     * showSettings posts perform to the UI thread, so callers may come from any thread; every
     * intent is started from the captured activity.
     */
    private void initializeGoToSettings(final Activity activity) {
        RalmevelApp.GoOsSettings goOsSettings = new RalmevelApp.GoOsSettings() {


            // Reports success as true and swallows any failure to start, returning false, so a
            // caller can try another target.
            private boolean internalShowSettings(String action) {
                try {
                    Intent intent = new Intent(action);
                    activity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                }
                return false;
            }

            // Targets an explicit component and logs the failure before returning false.
            private boolean internalShowSettings(String packageName, String className) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(packageName, className);
                    activity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "" + e);
                }
                return false;
            }

            private void perform(Options options) {
                switch (options) {
                    case mainSettingsOption:
                        // On TV devices the TV settings component is tried first, and the generic
                        // settings action is used only when that start fails.
                        if (DeviceInfo.isTv(activity)) {
                            if (!internalShowSettings("com.android.tv.settings", "com.android.tv.settings.MainSettings")) {
                                internalShowSettings(Settings.ACTION_SETTINGS);
                            }
                        } else {
                            internalShowSettings(Settings.ACTION_SETTINGS);
                        }
                        break;
                    case networkSettingsOption:
                        // Falls back to the general settings screen when the wireless settings
                        // action cannot be started.
                        try {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            activity.startActivity(intent);
                        } catch (Exception exx) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            activity.startActivity(intent);
                        }
                        break;
                    case openOSBrowserOption:
                        // Opens a fixed URL. If no browser can start, a translated message box
                        // with a no-op listener is shown instead.
                        try {
                            String url = "http://google.com";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            activity.startActivity(i);
                        } catch (Exception exx) {
                            RalmevelApp.getInstance().showMessageMainThread(
                                    tr("browser_not_found", "title"),
                                    tr("browser_not_found", "msg"),
                                    LF.trg("ok"),
                                    null, null,
                                    new RalmevelApp.MessageBox.Listener() {
                                        @Override
                                        public void positiveTapped() {
                                        }

                                        @Override
                                        public void neutralTapped() {
                                        }

                                        @Override
                                        public void negativeTapped() {
                                        }
                                    });
                        }
                        break;
                    case openOSMovieStore:
                        activity.getPackageName();
                        // Tries the market scheme first; only ActivityNotFoundException switches
                        // to the web address.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://movies")));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/movies")));
                        }
                        break;

                    case networkDiagnostic:
                        // Explicit intent to this app's diagnostics activity, sent with
                        // REQUEST_NETWORK_DIAGNOSTIC as the request code.
                        Intent intent = new Intent();
                        intent.setClass(activity, NetworkDiagnosticsActivity.class);
                        activity.startActivityForResult(intent, REQUEST_NETWORK_DIAGNOSTIC);
                        break;
                }
            }

            @Override
            public void showSettings(final Options options) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        perform(options);
                    }
                });
            }
        };
        RalmevelApp.getInstance().setGoOsSettings(goOsSettings);
    }

    /**
     * Looks up translations keyed by this class; the open_url and browser_not_found dialogs above
     * use it.
     */
    @Override
    public String tr(String... path) {
        return LF.tr(getClass(), path);
    }

    /**
     * Same lookup, with a fallback value supplied by the caller.
     */
    @Override
    public String trd(String defaultValue, String... path) {
        return LF.trd(getClass(), defaultValue, path);
    }

    public IRecordManager getRecordManager() {
        return recordManager;
    }

    @Nullable
    public ChannelStoreProvider getChannelStoreProvider() {
        return channelStoreProvider;
    }

    /**
     * Each call returns a new Calendar in the device's default time zone and locale.
     */
    private static class AndroidOsCalendarIniter implements RalmevelApp.osCalendarIniter {

        @Override
        public Calendar initCalendar() {
            return Calendar.getInstance();
        }
    }
}
