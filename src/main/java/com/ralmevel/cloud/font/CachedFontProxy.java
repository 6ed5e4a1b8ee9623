/*
 * Serves a font for one name and size, starting with the manager's global font and switching to a
 * privately generated one once a character outside the global set appears. Until then every added
 * text is buffered in texts. On the first unknown character a LocalFontProxy is built from the
 * font's .ttf file and given the whole buffer, so the new font covers everything seen before.
 * Afterwards additions are delegated to that proxy, and getFont follows the same switch.
 */
package com.ralmevel.cloud.font;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import org.apache.commons.lang3.StringUtils;

import ua.com.integer.dde.res.font.TTFFontManager;

public class CachedFontProxy implements FontProxy {
    private static final String TAG = CachedFontProxy.class.getSimpleName();

    private final TTFFontManager fontManager;
    private final String fontName;
    private final int fontSize;

    /**
     * Created lazily by ensureFontProxy, owned by this object and released by dispose.
     */
    private FontProxy fontProxy;
    private boolean useProxy = false;
    /**
     * Everything added before the switch, replayed into the local proxy when it starts.
     */
    private final com.badlogic.gdx.utils.StringBuilder texts = new com.badlogic.gdx.utils.StringBuilder();

    public CachedFontProxy(TTFFontManager fontManager, String fontName, int fontSize) {
        this.fontManager = fontManager;
        this.fontName = fontName;
        this.fontSize = fontSize;
    }

    private void ensureFontProxy() {
        if (fontProxy == null) {
            FileHandle fontFile = Gdx.files.internal(fontManager.getFontDirectory() + "/" + fontName + ".ttf");
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(fontFile);
            fontProxy = new LocalFontProxy(generator, fontName, fontSize);
        }
        fontProxy.addSymbols(texts.toString());
    }

    /**
     * Whitespace and these two codes never force a switch, whatever the global set holds.
     */
    private boolean ignoreChar(char c) {
        return Character.isWhitespace(c) || c == 0 || c == 8;
    }

    private boolean containsGlobal(char c) {
        final String globalSymbols = fontManager.getFontChars();
        return ignoreChar(c) || StringUtils.contains(globalSymbols, c);
    }

    /**
     * True when every non-ignored character is in the global set; an empty text gives true, so it
     * never starts the proxy.
     */
    private boolean containsGlobal(CharSequence text) {
        final String globalSymbols = fontManager.getFontChars();
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (!ignoreChar(c) && !StringUtils.contains(globalSymbols, c)) {
                return false;
            }
        }
        return true;
    }

    private void startProxy() {
        useProxy = true;
        ensureFontProxy();
    }

    @Override
    public boolean addSymbols(CharSequence text) {
        if (useProxy && fontProxy != null) {
            return fontProxy.addSymbols(text);
        }
        if (text != null) {
            texts.append(text);
            // Returning true tells callers such as FontLabel that getFont now yields a different
            // font.
            if (!containsGlobal(text)) {
                // use local font
                GdxUtils.log(TAG, "addSymbols startedProxy: " + text);
                startProxy();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean addSymbol(char c) {
        if (useProxy && fontProxy != null) {
            return fontProxy.addSymbol(c);
        }
        texts.append(c);
        if (!containsGlobal(c)) {
            // use local font
            GdxUtils.log(TAG, "addSymbols startedProxy: " + c);
            startProxy();
            return true;
        }
        return false;
    }

    @Override
    public BitmapFont getFont() {
        if (useProxy && fontProxy != null) {
            return fontProxy.getFont();
        }

        // Global path: the manager's font for this name and size.
        return fontManager.getFont(fontName, fontSize);
    }

    @Override
    public void dispose() {
        if (fontProxy != null) {
            fontProxy.dispose();
            fontProxy = null;
        }
    }


}
