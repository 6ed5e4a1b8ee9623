/*
 * A tile-based popup card with an info panel, showing a title and text, and a close button beside
 * it, drawn over a background with an inset border. Pressing close hands this group to the
 * Listener in a posted runnable, so removing the card is left to the listener.
 */
package com.ralmevel.cloud.gui.actor.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.skin2.internal.HighlightStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class PopupGroup extends TileBaseGroup {
    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void closePopup(PopupGroup source);
    }

    private Listener listener;

    private PopupActor infoActor;

    private MenuActor backButton;

    /**
     * Width of the info area: one less than the app's minimum tile count, capped at 3. A minimum
     * of 5 gives 3, and a minimum of 3 gives 2.
     */
    private final int infoSize = Math.min(RalmevelApp.getInstance().getMinTileCount() - 1, 3);
    private final Drawable whiteBackground;

    private String title;

    private String text;

    private final HighlightStyle borderStyle;

    public PopupGroup(Skin skin, float tileSize, String title, String text) {
        super(skin, TileBaseGroupStyle.class, tileSize);

        this.title = title;
        this.text = text;

        borderStyle = skin.get(HighlightStyle.class);

        whiteBackground = RalmevelApp.getInstance().getDrawableRegion("interface", "normal");
        // initializeCard reads title, text and skin, so it must run after they are set.
        initializeCard();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Draws the background first, then a border inset by the interval on each side (width 300
        // and interval 10 give 280), then the children on top.
        whiteBackground.draw(batch, getX(), getY(), getWidth(), getHeight());
        final float intend = getInterval();
        drawShape(borderStyle, intend, intend, getWidth() - 2f * intend, getHeight() - 2f * intend, batch);
        super.draw(batch, parentAlpha);
    }

    private void performBackButton() {
        // The listener call is posted rather than made inside the click callback, and the listener
        // is read only when the runnable runs.
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.closePopup(PopupGroup.this);
                }
            }
        });
    }

    private void initializeCard() {
        infoActor = new PopupActor(skin, getDrawableRegion("interface", "5"), title, text);
        addActor(infoActor, 0, 0, infoSize, 1);

        backButton = new MenuActor(tr("close"), getDrawableRegion("interface", "close"), skin);
        // The button's first position argument is infoSize, the info actor's span, so it comes
        // right after the info area.
        addActor(backButton, infoSize, 0, 1, 1);

        backButton.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
            @Override
            public void onMenuActorClicked(MenuActor actor) {
                performBackButton();
            }
        });

        updateBox();
    }

}
