/*
 * Base for purchase list screens that rebuild a PurchaseGroup with back and search tiles each time
 * they are shown. The list is filtered by the type a subclass returns from getTypeFilter. show
 * calls init with that filter and hide removes the stage groups, so every show starts from a new
 * group.
 */
package com.ralmevel.cloud.gui.screen.services;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.purchase.PurchaseGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.screen.BaseScreen;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public abstract class MyBaseScreen extends BaseScreen {
    protected PurchaseGroup group;
    protected MenuActor searchButton;
    protected InputActor searchInputActor;
    protected String searchText = "";

    /**
     * The default is a null filter; subclasses return a type string such as "package".
     */
    protected String getTypeFilter(){
        return null;
    }

    public void show() {
        super.show();

        // Runs on every show, so a new group replaces the previous one each time.
        init( getTypeFilter() );
    }

    public void hide() {
        super.hide();

        RalmevelStage stage = getRalmevelStage();
        // Drops the groups built by the last init before the next show builds again.
        stage.removeGroups();
    }

    protected void init( String type ) {

        final RalmevelStage stage = getRalmevelStage();

        RalmevelApp app = RalmevelApp.getInstance();

        group = new PurchaseGroup( app.getAppSkin(), app.getMinTileCount(), getMainScreenSize() );

        stage.setMainRootGroup(group);

        MenuActor backButton = MenuFactory.createBackButton(RalmevelApp.getInstance().getAppSkin());
        backButton.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                onBackButton();
            }
        });
        group.setBackButton(backButton);
        group.setStartHighlightActor( backButton );

        searchButton = MenuFactory.createSearchButton(RalmevelApp.getInstance().getAppSkin());

        group.addCommandTile( searchButton, 1, 0 );

        group.setTypeFilter( type );
        // Start position (2, 0) is the column just after the search tile at (1, 0).
        group.setStartPos( 2, 0);

        // Asks for a frame so the new group gets drawn.
        GdxUtils.requestRendering();
    }
    public boolean onBackButton() {
        return super.onBackButton();
    }
}
