/*
 * Generates a bitmap font on demand from a FreeType generator, covering only the characters added
 * so far. Adding characters new to the set drops the current font, and the next getFont
 * regenerates it from the whole set, so several additions between two getFont calls cost one
 * regeneration. The proxy owns the generator and disposes it together with the font.
 */
package com.ralmevel.cloud.font;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import java.util.HashSet;
import java.util.Set;

public class LocalFontProxy implements FontProxy {
    private static final String TAG = LocalFontProxy.class.getSimpleName();

    private final FreeTypeFontGenerator generator;
    /**
     * Every character ever added; the set removes duplicates, so re-adding known characters
     * changes nothing.
     */
    private final Set<Character> chars = new HashSet<Character>();
    private int fontSize;
    private String fontTitle;
    private BitmapFont font;
    private String charsToGenerate;
    private boolean disposed = false;

    public LocalFontProxy(FreeTypeFontGenerator generator, String fontTitle, int fontSize) {
        this.generator = generator;
        this.fontTitle = fontTitle;
        this.fontSize = fontSize;
    }

    @Override
    public void dispose() {
        // A second dispose only logs an error, so the generator is never disposed twice.
        if (disposed) {
            GdxUtils.error("LocalFontProxy", "!!!!!! already disposed" + this.hashCode());
            return;
        }
        disposed = true;
        disposeFont();
        if (generator != null) {
            generator.dispose();
        }
    }

    private void disposeFont() {
        if (font != null) {
            font.dispose();
            font = null;
        }
    }

    private void generateFont() {
        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
        for (char c : chars) {
            sb.append(c);
        }
        // Built from the whole set, not just the latest additions.
        charsToGenerate = sb.toString();

        FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
        param.size = fontSize;
        param.characters = charsToGenerate;
        param.flip = false;
        font = generator.generateFont(param);
    }

    private boolean addCharacter(char c) {
        int oldSize = chars.size();
        chars.add(c);
        boolean isChanged = oldSize != chars.size();
        if (isChanged) {
            GdxUtils.log(TAG, "font disposing due to: " + c);
            disposeFont();
        }
        return isChanged;
    }

    private boolean addCharacters(CharSequence chars) {
        int oldSize = this.chars.size();

        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            this.chars.add(c);
        }

        // Example: with {a, b} stored, adding "ab" keeps the size at 2 and returns false, while
        // "abc" grows it to 3, drops the font and returns true.
        boolean isChanged = oldSize != this.chars.size();
        if (isChanged) {
            GdxUtils.log(TAG, "font disposing due to: " + chars);
            disposeFont();
        }
        return isChanged;
    }

    @Override
    public boolean addSymbols(CharSequence text) {
        return text != null ? addCharacters(text) : false;
    }

    @Override
    public boolean addSymbol(char c) {
        return addCharacter(c);
    }

    @Override
    public BitmapFont getFont() {
        if (font == null) {
            generateFont();
        }
        return font;
    }


}
