/*
 * Static logging front end: each call forwards to the replaceable logger field. By default,
 * messages go to the libGDX Application and are dropped when Gdx.app is null. The overloads
 * without a Throwable pass null, which selects the Application call that takes no Throwable.
 */
package com.galleza.localization;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class TLogger {

    /**
     * Swappable sink; assigning another implementation to logger redirects the output of every
     * TLogger call.
     */
    public interface ILogger {

        void v(String tag, String m, Throwable t);

        void e(String tag, String m, Throwable t);

        void w(String tag, String m, Throwable t);

    }

    /**
     * w sends warnings through app.log, the same call that v uses, so they appear at the normal
     * log level.
     */
    private static class GdxLogger implements ILogger {

        @Override
        public void v(String tag, String m, Throwable t) {
            Application app = Gdx.app;
            if (app != null) {
                if (t != null) {
                    app.log(tag, m, t);
                } else {
                    app.log(tag, m);
                }
            }
        }

        @Override
        public void e(String tag, String m, Throwable t) {
            Application app = Gdx.app;
            if (app != null) {
                if (t != null) {
                    app.error(tag, m, t);
                } else {
                    app.error(tag, m);
                }
            }
        }

        @Override
        public void w(String tag, String m, Throwable t) {
            Application app = Gdx.app;
            if (app != null) {
                if (t != null) {
                    app.log(tag, m, t);
                } else {
                    app.log(tag, m);
                }
            }
        }
    }

    /**
     * Replace this before logging starts to route all output elsewhere.
     */
    public static ILogger logger = new GdxLogger();

    public static void log(String tag, String m) {
        log(tag, m, null);
    }

    public static void log(String tag, String m, Throwable t) {
        logger.v(tag, m, t);
    }

    public static void warning(String tag, String m) {
        warning(tag, m, null);
    }

    public static void warning(String tag, String m, Throwable t) {
        logger.w(tag, m, t);
    }

    public static void error(String tag, String m) {
        error(tag, m, null);
    }

    public static void error(String tag, String m, Throwable t) {
        logger.e(tag, m, t);
    }

}
