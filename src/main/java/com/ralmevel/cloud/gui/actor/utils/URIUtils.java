/*
 * Turns a URI's query string into a key-value map, splitting on "&" and then on "=".
 */
package com.ralmevel.cloud.gui.actor.utils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class URIUtils {
    public static Map<String, String> getQuery(URI uri) {
        Map<String, String> result = new HashMap<>();
        String query = uri.getQuery();
        if (!StringUtils.isEmpty(query)) {
            String[] query_parts = query.split("&");
            for (String query_part : query_parts) {
                String[] kvp = query_part.split("=");
                // Only parts that split into exactly two pieces are kept. For "a=1&b&c=x=y", only
                // a maps to 1. A repeated key keeps its last value.
                if (kvp != null && kvp.length == 2) {
                    String key = kvp[0];
                    String val = kvp[1];
                    result.put(key, val);
                }
            }
        }
        return result;
    }
}
