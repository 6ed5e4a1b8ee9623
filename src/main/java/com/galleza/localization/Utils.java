/*
 * Converts between '/'-joined key paths and arrays of path segments.
 */
package com.galleza.localization;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Utils {

    public static String combinePath(String[] path) {
        return StringUtils.join(path, '/');
    }

    public static String[] splitPath(String path) {
        return StringUtils.split(path, '/');
    }

    /**
     * Flattens elements that themselves contain '/', dropping empty pieces, so ("menu/title",
     * "/x//y/") gives (menu, title, x, y).
     */
    public static String[] createSplitted(String[] path) {
        List<String> list = new ArrayList<String>();
        for (String p : path) {
            String[] values = splitPath(p);
            for (String s : values) {
                if (!StringUtils.isEmpty(s)) {
                    list.add(s);
                }
            }
        }

        String[] result = new String[list.size()];
        list.toArray(result);

        return result;
    }

}
