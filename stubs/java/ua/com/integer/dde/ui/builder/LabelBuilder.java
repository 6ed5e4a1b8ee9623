// Stand-in for the DDE kernel library's LabelBuilder (ua.com.integer.dde), written from the project's callers.
package ua.com.integer.dde.ui.builder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ua.com.integer.dde.kernel.DDKernel;

/**
 * Chainable builder of an empty white Label in a kernel font.
 */
public class LabelBuilder {
    private DDKernel kernel;
    private String fontName;
    private int fontSize;
    private boolean ellipsis;

    public LabelBuilder kernel(DDKernel kernel) {
        this.kernel = kernel;
        return this;
    }

    public LabelBuilder font(String name, int size) {
        this.fontName = name;
        this.fontSize = size;
        return this;
    }

    public LabelBuilder setEllipsis(boolean ellipsis) {
        this.ellipsis = ellipsis;
        return this;
    }

    public Label result() {
        Label label = new Label("", new Label.LabelStyle(kernel.getFont(fontName, fontSize), Color.WHITE));
        label.setEllipsis(ellipsis);
        return label;
    }
}
