/*
 * Tile group holding a text input and a search button on one row, and reporting button presses to
 * an optional listener. The listener then reads the entered text back through getText. The input
 * spans three cells from column 0 and the button takes the fourth cell, so the row is four cells
 * wide.
 */
package com.ralmevel.cloud.gui.actor.command;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;

public class SearchGroup extends TileBaseGroup {
    private MenuActor searchButton;
    private InputActor searchText;
    private OnInputListener listener;

    public SearchGroup(Skin skin, String header, String text, float ppu) {
        super(skin, TileBaseGroupStyle.class, ppu);
        initializeSearchGroup(header, text);
    }

    private void initializeSearchGroup(String header, String text) {
        searchText = new InputActor(skin, header, text, "");
        addActor(searchText, 0, 0, 3, 1);

        searchButton = new MenuActor("", RalmevelApp.getInstance().getDrawableRegion("interface", "search"), skin);
        addActor(searchButton, 3, 0, 1, 1);
        // The listener is read at click time, so it may be set or replaced after construction. A
        // press with no listener does nothing.
        searchButton.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
            @Override
            public void onMenuActorClicked(MenuActor actor) {
                if (listener != null) {
                    listener.onSearchPressed(SearchGroup.this);
                }
            }
        });
    }


    /**
     * Receives the group itself so the handler can call getText or getHeader.
     */
    public interface OnInputListener {
        void onSearchPressed(SearchGroup searchGroup);
    }

    public String getText() {
        return searchText.getText();
    }

    public String getHeader() {
        return searchText.getHeader();
    }

    public OnInputListener getListener() {
        return listener;
    }

    public void setListener(OnInputListener listener) {
        this.listener = listener;
    }
}
