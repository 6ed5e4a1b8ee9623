/*
 * Builds the option maps handed to the Youbora analytics plugin for a playback session. A fixed
 * set of defaults is built on first use and cached as an unmodifiable map. createOptions copies
 * those defaults into a fresh map and adds per-session user, media, ads, properties, project and
 * extra-parameter entries. The StreamType overload only reduces the type to a live flag before
 * delegating.
 */
package com.ralmevel.cloud.youbura;

import com.ralmevel.cloud.utils.VideoInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class YouboraOptionsCreator {

    /**
     * Stays null until the first getDefaultOptions call, then holds the shared read-only defaults.
     */
    private static Map<String, Object> defaultOptions;

    public static Map<String, Object> getDefaultOptions() {
        if (defaultOptions == null) {
            Map<String, Object> youboraConfig = new HashMap<>();
            // General
            youboraConfig.put("enableAnalytics", true);
            youboraConfig.put("parseHLS", true);
            youboraConfig.put("parseCDNNodeHost", false);
            youboraConfig.put("hashTitle", true);
            youboraConfig.put("httpSecure", true);
            youboraConfig.put("enableNiceBuffer", true);
            youboraConfig.put("enableNiceSeek", true);
            // Accounts
            youboraConfig.put("accountCode", "YOUBORA_ACCOUNT_CODE");
            youboraConfig.put("transactionCode", "");
            youboraConfig.put("isBalanced", "0");
            youboraConfig.put("isResumed", "0");
            youboraConfig.put("haltOnError", false);
            // The unmodifiable view stops callers from changing the cached defaults, which is why
            // createOptions copies them before adding keys.
            defaultOptions = Collections.unmodifiableMap(youboraConfig);
        }

         return defaultOptions;
    }

    public static Map<String, Object> createMediaMap(String title, String url, boolean isLive) {
        Map<String, Object> mediaMap = new HashMap<>();
        mediaMap.put("isLive", isLive);
        if (title != null) {
            mediaMap.put("title", title);
        }

        if (url != null) {
            mediaMap.put("resource", url);
        } else {
            // A null url is stored as the text "null" rather than leaving the resource key out.
            mediaMap.put("resource", "null");
        }

        // These keys are present with null values, which HashMap allows.
        mediaMap.put("duration", null);
        mediaMap.put("cdn", null);
        return mediaMap;
    }

    public static Map<String, Object> createOptions(String title,
                                                    String contentId,
                                                    boolean isLive,
                                                    String url,
                                                    String deviceType,
                                                    String username,
                                                    String operatorId) {
        Map<String, Object> options = new HashMap<>();
        // Copying into a new HashMap lets this method add keys that the unmodifiable defaults
        // would reject with UnsupportedOperationException.
        options.putAll(getDefaultOptions());

        // A null username is replaced by a fixed fallback name.
        options.put("username", username == null ? "Unknown Hamster" : username);
        options.put("media", createMediaMap(title, url, isLive));

        // Ads are reported as not expected, with the other ad fields present but null.
        Map<String, Object> ads = new HashMap<>(6);
        ads.put("adsExpected", false);
        ads.put("resource", null);
        ads.put("title", null);
        ads.put("position", null);
        ads.put("duration", null);
        options.put("ads", ads);

        Map<String, Object> properties = new HashMap<>(16);
        properties.put("contentId", contentId);
        options.put("properties", properties);

        options.put("projectcode", "YOUBORA_PROJECT_CODE");

        Map<String, Object> extraParams = new HashMap<String, Object>();
        // The operator id is sent as param1.
        extraParams.put("param1", operatorId);
        options.put("extraParams", extraParams);

        return options;
    }

    public static Map<String, Object> createOptions(String title,
                                                    String contentId,
                                                    VideoInfo.StreamType streamType,
                                                    String url,
                                                    String deviceType,
                                                    String username,
                                                    String operatorId) {
        // Only LIVE_TV counts as live; CATCHUP, for example, is passed on with isLive false.
        boolean isLive = streamType == VideoInfo.StreamType.LIVE_TV;
        return createOptions(title, contentId, isLive, url, deviceType, username, operatorId);
    }
}
