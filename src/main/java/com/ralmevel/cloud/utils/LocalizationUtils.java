/*
 * Maps each kind of content to a no-entitlement title key; channels, schedules and reminders share
 * title_live. Each lookup uses LF.trd with the general title as its default.
 */
package com.ralmevel.cloud.utils;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Reminder;
import com.galleza.ralmevel.api.entity.Schedule;

/**
 * Popup titles for "no entitlement" errors, by kind of content; a kind without its own key
 * falls back to error/no_entitlement/title_general.
 */
public class LocalizationUtils {

    public static String noEntitlementTitle(Channel channel) {
        return title("title_live");
    }

    public static String noEntitlementTitle(Schedule schedule) {
        return title("title_live");
    }

    public static String noEntitlementTitle(Reminder reminder) {
        return title("title_live");
    }

    public static String noEntitlementTitle(Record record) {
        return title("title_record");
    }

    public static String noEntitlementTitle(Movie movie) {
        // A null movie is not a package, so it gets title_movie.
        return title(movie != null && movie.isPackage() ? "title_package" : "title_movie");
    }

    private static String title(String key) {
        // Java evaluates the default before trd runs, so title_general is looked up even when the
        // specific key exists.
        return LF.trd(LF.tre("no_entitlement", "title_general"), "error", "no_entitlement", key);
    }
}
