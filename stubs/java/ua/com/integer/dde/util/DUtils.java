// Stand-in for the DDE kernel library's DUtils (ua.com.integer.dde), written from the project's callers.
package ua.com.integer.dde.util;

/**
 * Logging hook of the kernel. The application sets logger; while it is null nothing is logged.
 */
public class DUtils {
    public static ILogger logger;

    public interface ILogger {
        void v(String tag, String message, Throwable throwable);

        void e(String tag, String message, Throwable throwable);

        void w(String tag, String message, Throwable throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        ILogger l = logger;
        if (l != null) {
            l.e(tag, message, throwable);
        }
    }
}
