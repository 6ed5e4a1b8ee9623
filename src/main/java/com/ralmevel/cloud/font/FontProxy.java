/*
 * Font source whose glyph set grows; add methods return true when getFont's font changes.
 */
package com.ralmevel.cloud.font;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;

public interface FontProxy extends Disposable {

     boolean addSymbols(CharSequence text);

     boolean addSymbol(char c);

     BitmapFont getFont();
}
