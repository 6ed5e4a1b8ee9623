/*
 * Label that, once given a FontProxy, registers each new text with it and swaps in the proxy's
 * font when the proxy reports a change.
 */
package com.ralmevel.cloud.font;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class FontLabel extends Label {
    private FontProxy fontProxy;

    public FontLabel(CharSequence text, Skin skin) {
        super(text, skin);
    }

    public FontLabel(CharSequence text, Skin skin, String styleName) {
        super(text, skin, styleName);
    }

    public FontLabel(CharSequence text, Skin skin, String fontName, Color color) {
        super(text, skin, fontName, color);
    }

    public FontLabel(CharSequence text, Skin skin, String fontName, String colorName) {
        super(text, skin, fontName, colorName);
    }

    public FontLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public void setFontProxy(FontProxy fontProxy) {
        this.fontProxy = fontProxy;
    }

    @Override
    public void setText(CharSequence newText) {
        if (fontProxy != null && fontProxy.addSymbols(newText)) {
            // The style is copied so that changing its font doesn't alter a LabelStyle shared with
            // other labels, such as one taken from the skin.
            final LabelStyle newStyle = new LabelStyle(getStyle());
            newStyle.font = fontProxy.getFont();
            setStyle(newStyle);
        }
        // Runs after the style swap so the text is laid out with the new font.
        super.setText(newText);
    }
}
