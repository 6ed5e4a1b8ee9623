// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.utils;

/**
 * Logging hook of the image loader. The application sets logger; while it is null nothing is
 * logged.
 */
public class UILLogger {
    public static ILogger logger;

    public interface ILogger {
        void v(String tag, String message, Throwable throwable);

        void e(String tag, String message, Throwable throwable);

        void w(String tag, String message, Throwable throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        ILogger l = logger;
        if (l != null) {
            l.w(tag, message, throwable);
        }
    }
}
