/*
 * Builds a PurchaseGroup as the stage root with a back button and a search tile at (1, 0),
 * filtered to the given type. Unlike MyBaseScreen, it sets no start position and is not tied to
 * show, so the layout appears only when a caller invokes init.
 */
package com.ralmevel.cloud.gui.screen.services;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.purchase.PurchaseGroup;
import com.ralmevel.cloud.gui.screen.BaseScreen;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class PurchaseBaseScreen extends BaseScreen {
    protected PurchaseGroup group;

    protected void init( String type ) {
        final RalmevelStage stage = getRalmevelStage();

        RalmevelApp app = RalmevelApp.getInstance();

        group = new PurchaseGroup( app.getAppSkin(), app.getMinTileCount(), getMainScreenSize() );

        stage.setMainRootGroup(group);

        MenuActor backButton = MenuFactory.createBackButton(RalmevelApp.getInstance().getAppSkin());
        backButton.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                // Routes the back tile to onBackButton, or to a subclass override of it.
                onBackButton();
            }
        });
        MenuActor searchButton = MenuFactory.createSearchButton(RalmevelApp.getInstance().getAppSkin());

        group.addCommandTile( searchButton, 1, 0 );

        group.setBackButton( backButton );
        group.setStartHighlightActor( backButton );
        group.setTypeFilter( type );
    }
}
