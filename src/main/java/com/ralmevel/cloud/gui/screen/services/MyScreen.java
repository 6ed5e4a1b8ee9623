/*
 * Builds the personal hub screen: a purchase group with a back button and four command tiles in
 * row 0, three of which open the channel, package and service list screens. It replaces
 * MyBaseScreen's init, so show still rebuilds this layout each time. The filter comes from
 * getTypeFilter, which is not overridden here and so stays null.
 */
package com.ralmevel.cloud.gui.screen.services;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.purchase.PurchaseGroup;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class MyScreen extends MyBaseScreen {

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

        // The command tiles take columns 1 to 4 of row 0, in the order channels, packages,
        // services, search.
        MenuActor channelsButton = MenuFactory.createChannelButton(RalmevelApp.getInstance().getAppSkin());
        channelsButton.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
            @Override
            public void onMenuActorClicked(MenuActor actor) {
                // The tapped button's name is added to the status bar header before the screen is
                // switched; the packages and services tiles below repeat this pattern.
                RalmevelApp.getInstance().getStatusBar().addToHeader(actor.getActorName());
                RalmevelApp.getInstance().showScreen(MyChannelsScreen.class, true);
            }
        });
        group.addCommandTile(channelsButton, 1, 0);

        MenuActor packagesButton = MenuFactory.createPackagesButton(RalmevelApp.getInstance().getAppSkin());
        packagesButton.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
            @Override
            public void onMenuActorClicked(MenuActor actor) {
                RalmevelApp.getInstance().getStatusBar().addToHeader(actor.getActorName());
                RalmevelApp.getInstance().showScreen(MyPackagesScreen.class, true);
            }
        });
        group.addCommandTile(packagesButton, 2, 0);

        MenuActor servicesButton = MenuFactory.createServicesButton(RalmevelApp.getInstance().getAppSkin());
        servicesButton.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
            @Override
            public void onMenuActorClicked(MenuActor actor) {
                RalmevelApp.getInstance().getStatusBar().addToHeader(actor.getActorName());
                RalmevelApp.getInstance().showScreen(MyServicesScreen.class, true);
            }
        });
        group.addCommandTile(servicesButton, 3, 0);

        searchButton = MenuFactory.createSearchButton(RalmevelApp.getInstance().getAppSkin());

        group.addCommandTile( searchButton, 4, 0 );

        // type is null here, because this class does not override getTypeFilter.
        group.setTypeFilter( type );
        // Starts at column 5, just past the search tile at column 4.
        group.setStartPos( 5, 0);
    }

}
