package com.galleza.ralmevel.api;

public class TextUtils {

    /**
     * String.valueOf of each token, with the delimiter between them.
     */
    public static String join(CharSequence delimiter, Object[] tokens) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(String.valueOf(tokens[i]));
        }
        return sb.toString();
    }
}
