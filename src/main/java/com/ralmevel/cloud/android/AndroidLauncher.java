/*
 * Starts the main activity. It registers the activity with the shared initializer, then builds the
 * libGDX backend by hand so the surface is a GLView and the input is RalmevelAndroidInput, and
 * passes that input's native keyboard to the app singleton. initializeWithGLView fills the
 * inherited backend fields, publishes them through the Gdx statics, and sets up the window before
 * attaching the view. The app's create() runs later on the GL thread.
 */
package com.ralmevel.cloud.android;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidClipboard;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.android.internal.GLView;
import com.ralmevel.cloud.android.internal.RalmevelAndroidInput;

/**
 * Main window: hosts RalmevelApp in a GLView, with RalmevelAndroidInput as Gdx.input so the
 * native keyboard bridge works.
 */
public class AndroidLauncher extends AndroidApplication {
    public static final String TAG = AndroidLauncher.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the main window, so it takes over the activity bindings.
        Initializer.shared.onStartActivity(this, true);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        RalmevelAndroidInput ralmevelInput = initializeWithGLView(RalmevelApp.getInstance(), config);

        // The stages read the keyboard in their constructors; create() runs later on the GL thread.
        RalmevelApp.getInstance().setNativeKeyboard(ralmevelInput.getNativeKeyboard());
    }

    /**
     * What AndroidApplication.initialize does (its init is private in libGDX 1.9.10), but with a
     * GLView as the surface and RalmevelAndroidInput as the input.
     */
    private RalmevelAndroidInput initializeWithGLView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        setApplicationLogger(new AndroidApplicationLogger());
        // Falls back to FillResolutionStrategy when the config has none.
        graphics = new GLViewGraphics(this, config, config.resolutionStrategy == null ? new FillResolutionStrategy() : config.resolutionStrategy);
        // The cast holds because GLViewGraphics builds a GLView as its view.
        RalmevelAndroidInput ralmevelInput = new RalmevelAndroidInput(this, this, (GLView) graphics.getView(), config);
        // Kept in the inherited input field, so getInput() below returns it for Gdx.input.
        input = ralmevelInput;
        audio = new AndroidAudio(this, config);
        files = new AndroidFiles(getAssets(), getFilesDir().getAbsolutePath());
        net = new AndroidNet(this, config);
        this.listener = listener;
        handler = new Handler();
        useImmersiveMode = config.useImmersiveMode;
        hideStatusBar = config.hideStatusBar;
        clipboard = new AndroidClipboard(this);
        // Only dispose does work: it releases the audio backend.
        addLifecycleListener(new LifecycleListener() {
            @Override
            public void resume() {
            }

            @Override
            public void pause() {
            }

            @Override
            public void dispose() {
                audio.dispose();
            }
        });

        // Publishes the backends through the Gdx statics, so code that reads them, including the
        // app listener, gets these instances.
        Gdx.app = this;
        Gdx.input = getInput();
        Gdx.audio = getAudio();
        Gdx.files = getFiles();
        Gdx.graphics = getGraphics();
        Gdx.net = getNet();

        // Window features must be requested before content is set; if content is already shown the
        // request throws, and the code logs it and goes on.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
            log(TAG, "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
        }
        // Fullscreen is forced, and the flag that would keep the window out of fullscreen is
        // cleared.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Comes after the window flags and the feature request so they apply to this content.
        setContentView(graphics.getView(), createLayoutParams());

        // Applied after the view is set, from the config values stored above.
        createWakeLock(config.useWakelock);
        hideStatusBar(hideStatusBar);
        useImmersiveMode(useImmersiveMode);
        return ralmevelInput;
    }

    /**
     * AndroidGraphics whose surface is a GLView. Keeps the GL 2.0 check and the config chooser of
     * the stock surface.
     */
    private static class GLViewGraphics extends AndroidGraphics {

        GLViewGraphics(AndroidApplicationBase application, AndroidApplicationConfiguration config, ResolutionStrategy resolutionStrategy) {
            super(application, config, resolutionStrategy);
        }

        @Override
        protected View createGLSurfaceView(AndroidApplicationBase application, ResolutionStrategy resolutionStrategy) {
            // Stops startup with an exception on devices without OpenGL ES 2.0.
            if (!checkGL20()) throw new GdxRuntimeException("Libgdx requires OpenGL ES 2.0");

            // Asks for a version 3 context when the config sets useGL30, else version 2.
            GLView view = new GLView(application.getContext(), resolutionStrategy, config.useGL30 ? 3 : 2);
            GLSurfaceView.EGLConfigChooser configChooser = getEglConfigChooser();
            // A chooser from getEglConfigChooser wins; otherwise the config's color, depth and
            // stencil bits pick the surface format.
            if (configChooser != null) {
                view.setEGLConfigChooser(configChooser);
            } else {
                view.setEGLConfigChooser(config.r, config.g, config.b, config.a, config.depth, config.stencil);
            }
            // This graphics object renders the view, so its frame callbacks drive the app.
            view.setRenderer(this);
            return view;
        }
    }
}
