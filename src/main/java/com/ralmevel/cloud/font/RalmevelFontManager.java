/*
 * Font manager seeded with the configured pregenerated global symbols, which also creates cached
 * proxies bound to itself.
 */
package com.ralmevel.cloud.font;

import com.ralmevel.cloud.Config;

import ua.com.integer.dde.res.font.TTFFontManager;

public class RalmevelFontManager extends TTFFontManager {
    public RalmevelFontManager() {
        super(Config.PREGENERATED_GLOBAL_SYMBOLS);
    }

    public FontProxy createFontProxy(String fontName, int fontSize) {
        return new CachedFontProxy(this, fontName, fontSize);
    }
}
