/*
 * Keeps one font proxy per font name and integer size and hands out fonts for text styles. Each
 * request finds or creates the entry for the style, passes any new text to its proxy, and notifies
 * registered listeners when the proxy reports that its font changed. Whether a new entry uses
 * CachedFontProxy or goes straight to a LocalFontProxy depends on useGlobalFonts at the moment the
 * entry is created.
 */
package com.ralmevel.cloud.font;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

import java.util.ArrayList;
import java.util.List;

import org.apache.sis.util.collection.WeakHashSet;

public class FontStorage implements Disposable {

    private final List<FontInfo> fontList = new ArrayList<FontInfo>();
    private final WeakHashSet<Listener> listeners = new WeakHashSet<Listener>(Listener.class);
    /**
     * Read only when an entry is created, so changing it leaves the proxies of existing entries as
     * they are.
     */
    private boolean useGlobalFonts = true;
    private final RalmevelFontManager fontManager;

    public FontStorage() {
        fontManager = RalmevelApp.getInstance().getFontManager();
    }

    private FontProxy getFontProxy(String fontName, int fontSize) {
        FontProxy proxy;
        if (useGlobalFonts) {
            proxy = new CachedFontProxy(fontManager, fontName, fontSize);
        } else {
            FileHandle fontFile = Gdx.files.internal(fontManager.getFontDirectory() + "/" + fontName + ".ttf");
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(fontFile);
            proxy = new LocalFontProxy(generator, fontName, fontSize);
        }
        return proxy;
    }

    private FontInfo fontInfoForStyle(TextStyle style) {
        // The size is truncated, so for example 17.8 and 17.2 both map to 17 and share one entry.
        int fontSize = (int) style.getTextSize(style.textSizePercent);

        // Linear search; the list holds at most one entry per name and size pair.
        for (FontInfo fi : fontList) {
            if (fi.fontName.equals(style.fontName) && fi.fontSize == fontSize) {
                return fi;
            }
        }

        FontInfo fi = new FontInfo();
        fi.fontName = style.fontName;
        fi.fontSize = fontSize;
        fi.fontProxy = getFontProxy(fi.fontName, fi.fontSize);
        fontList.add(fi);

        return fi;
    }

    @Override
    public void dispose() {
        for (FontInfo fi : fontList) {
            fi.dispose();
        }
        // Cleared after disposal so later calls build fresh proxies instead of reusing disposed
        // ones.
        fontList.clear();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyListener(FontProxy proxy) {
        for (Listener l : listeners) {
            l.fontStorageChanged(this, proxy);
        }
    }

    /**
     * Returns true when the style's font changed, after listeners have been told.
     */
    public boolean loadFontForString(String text, final TextStyle style) {
        FontInfo fi = fontInfoForStyle(style);
        boolean result = fi.fontProxy.addSymbols(text);
        if (result) {
            // font changed
            notifyListener(fi.fontProxy);
        }
        return result;
    }

    public boolean loadChar(char c, final TextStyle style) {
        FontInfo fi = fontInfoForStyle(style);
        boolean result = fi.fontProxy.addSymbol(c);
        if (result) {
            // font changed
            notifyListener(fi.fontProxy);
        }
        return result;
    }

    /**
     * Unlike getFont, registers the text first so the proxy can switch or regenerate before the
     * font is returned.
     */
    public BitmapFont getFontForString(String text, final TextStyle style) {
        FontInfo fi = fontInfoForStyle(style);
        if (fi.fontProxy.addSymbols(text)) {
            notifyListener(fi.fontProxy);
        }
        return fi.fontProxy.getFont();
    }

    /**
     * Returns the current font without adding any characters.
     */
    public BitmapFont getFont(final TextStyle style) {
        FontInfo fi = fontInfoForStyle(style);
        return fi.fontProxy.getFont();
    }

    public void setUseGlobalFonts(boolean flag) {
        useGlobalFonts = flag;
    }

    public boolean isUseGlobalFonts() {
        return useGlobalFonts;
    }

    private static class FontInfo implements Disposable {
        public String fontName;
        public int fontSize;
        public FontProxy fontProxy;

        @Override
        public void dispose() {
            if (fontProxy != null) {
                fontProxy.dispose();
            }
        }
    }

    /**
     * Told which proxy changed, so a listener can fetch its new font.
     */
    public interface Listener {
        void fontStorageChanged(FontStorage storage, FontProxy fontProxy);
    }
}
