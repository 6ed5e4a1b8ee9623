// Stand-in for the DDE kernel library's TTFFontManager (ua.com.integer.dde), written from the project's callers.
package ua.com.integer.dde.res.font;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds BitmapFonts with FreeType from fonts/&lt;name&gt;.ttf (internal files) holding the characters
 * given to the constructor. One font per name and size is kept and shared; callers never dispose
 * it, the kernel does through dispose().
 */
public class TTFFontManager implements Disposable {
    private static final String FONT_DIRECTORY = "fonts";

    private final String fontChars;
    private final Map<String, FreeTypeFontGenerator> generators = new HashMap<String, FreeTypeFontGenerator>();
    private final Map<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

    public TTFFontManager(String fontChars) {
        this.fontChars = fontChars;
    }

    public String getFontChars() {
        return fontChars;
    }

    /**
     * Directory of the .ttf files, without a trailing slash.
     */
    public String getFontDirectory() {
        return FONT_DIRECTORY;
    }

    public synchronized BitmapFont getFont(String name, int size) {
        String key = name + "_" + size;
        BitmapFont font = fonts.get(key);
        if (font == null) {
            FreeTypeFontGenerator generator = generators.get(name);
            if (generator == null) {
                generator = new FreeTypeFontGenerator(Gdx.files.internal(getFontDirectory() + "/" + name + ".ttf"));
                generators.put(name, generator);
            }
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = Math.max(1, size);
            parameter.characters = uniqueChars(fontChars);
            font = generator.generateFont(parameter);
            fonts.put(key, font);
        }
        return font;
    }

    private static String uniqueChars(String chars) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            if (result.indexOf(String.valueOf(c)) < 0) {
                result.append(c);
            }
        }
        return result.toString();
    }

    @Override
    public synchronized void dispose() {
        for (BitmapFont font : fonts.values()) {
            font.dispose();
        }
        fonts.clear();
        for (FreeTypeFontGenerator generator : generators.values()) {
            generator.dispose();
        }
        generators.clear();
    }
}
