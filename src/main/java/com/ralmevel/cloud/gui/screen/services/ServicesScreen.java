/*
 * Services root screen that first puts an empty group with a back tile on the stage, then loads
 * the cloud.products showcase through ServerShowcaseScreen. Both steps are posted to the render
 * thread from the constructor, in that order.
 */
package com.ralmevel.cloud.gui.screen.services;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.EmptyGroup;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class ServicesScreen extends ServerShowcaseScreen {
    private static final String LOG_TAG = ServicesScreen.class.getSimpleName();

    /**
     * Set only inside the posted runnable, so it is still null when the constructor returns.
     */
    EmptyGroup emptyGroup = null;

    public ServicesScreen() {
        init();
        setShowcaseLabel("cloud.products" );
    }

    private void init() {
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                RalmevelApp app = RalmevelApp.getInstance();
                final RalmevelStage stage = getRalmevelStage();

                emptyGroup = new EmptyGroup(app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());

                stage.setMainRootGroup(emptyGroup);

                MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
                backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {

                    @Override
                    public void onTriggered(BaseActor sender) {
                        onBackButton();
                    }
                });
                emptyGroup.setHighlightActor(backActor);
                // The back tile at (0, 0) is also the highlighted actor while this empty group is
                // the root.
                emptyGroup.addCommandTile(backActor, 0, 0);
            }
        });
    }
}
