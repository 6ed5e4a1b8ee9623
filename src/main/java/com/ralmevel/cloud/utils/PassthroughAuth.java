/*
 * Wraps a target URL in an authentication portal link that carries the API token, then asks the
 * app to open it.
 */
package com.ralmevel.cloud.utils;

import com.galleza.ralmevel.api.ApiFacade;
import com.ralmevel.cloud.RalmevelApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PassthroughAuth {
    private static final String AUTH_URL = "https://portal.example/";
    
    public static String getAuthURL(String url) {
        String token = ApiFacade.api().getToken();
        /* `redirect` value must be encoded */
        String redirectURL = null;
        try {
            // Encoding keeps characters such as & or ? in the token or target URL from splitting
            // the query string.
            redirectURL = AUTH_URL + "?tiket=" + URLEncoder.encode(token, "UTF-8") +
                          "&redirect=" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return redirectURL;
    }

    public static void openURL(String url) {
        String authURL = getAuthURL(url);
        // getAuthURL returns null when encoding failed, and then nothing is opened.
        if (authURL != null) {
            RalmevelApp.getInstance().getOpenURLInterface().openURL(authURL);
        }
    }

}
