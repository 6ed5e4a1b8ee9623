/*
 * Logging and GL-thread helpers that do nothing when the libGDX runtime objects are absent. Every
 * Gdx.app or Gdx.graphics access is null-checked first. Log calls go through a replaceable static
 * logger; the default one forwards verbose and warning messages to Application.log and errors to
 * Application.error.
 */
package com.ralmevel.cloud.gui.actor.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;

public class GdxUtils {

    /**
     * Public and static, so the whole program's logging can be redirected by assigning another
     * Logger.
     */
    public static Logger logger = new GdxLogger();

    public static void log(String tag, String message) {
        log(tag, message, null);
    }

    public static void log(String tag, String message, Throwable throwable) {
        logger.v(tag, message, throwable);
    }

    public static void warning(String tag, String message) {
        warning(tag, message, null);
    }

    public static void warning(String tag, String message, Throwable throwable) {
        logger.w(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        logger.e(tag, message, throwable);
    }

    /**
     * Posts the runnable to the render thread and requests a frame, so a render loop that draws
     * only on request wakes up to run it. If Gdx.app or Gdx.graphics is null, the runnable is
     * dropped and never runs.
     */
    public static void postRunnable(final Runnable runnable) {
        Application app = Gdx.app;
        Graphics graphics = Gdx.graphics;
        if (app != null && graphics != null) {
            Gdx.app.postRunnable(runnable);
            Gdx.graphics.requestRendering();
        }
    }

    public static void requestRendering() {
        Graphics graphics = Gdx.graphics;
        if (graphics != null)
            graphics.requestRendering();
    }

    public interface Logger {
        void v(String tag, String message, Throwable throwable);

        void e(String tag, String message, Throwable throwable);

        void w(String tag, String message, Throwable throwable);
    }

    private static class GdxLogger implements Logger {

        @Override
        public void v(String tag, String message, Throwable throwable) {
            Application app = Gdx.app;
            if (app != null)
                if (throwable != null)
                    app.log(tag, message, throwable);
                else
                    app.log(tag, message);
        }

        @Override
        public void e(String tag, String message, Throwable throwable) {
            Application app = Gdx.app;
            if (app != null)
                if (throwable != null)
                    app.error(tag, message, throwable);
                else
                    app.error(tag, message);
        }

        /**
         * Warnings use Application.log, the same channel as verbose messages.
         */
        @Override
        public void w(String tag, String message, Throwable throwable) {
            Application app = Gdx.app;
            if (app != null)
                if (throwable != null)
                    app.log(tag, message, throwable);
                else
                    app.log(tag, message);
        }
    }
}
