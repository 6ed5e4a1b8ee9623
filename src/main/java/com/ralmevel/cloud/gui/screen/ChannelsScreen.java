/*
 * Screen that shows the channel list with a back button and a rotating promo background. The
 * constructor posts the UI build and sets the background's URL list and rotation parameters before
 * any show(). The timer that show() starts therefore uses a 10 s period and a 3 s transition.
 */
package com.ralmevel.cloud.gui.screen;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.channels.ChannelsGroup;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class ChannelsScreen extends BaseScreen {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = ParentScreen.class.getSimpleName();

    private ChannelsGroup channelsGroup;

    public ChannelsScreen() {
        super();

        init();
        initShowcaseForBackground("promo_background_slider", 10f, 3f);
    }

    private void init() {
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                final RalmevelApp app = RalmevelApp.getInstance();
                final RalmevelStage stage = getRalmevelStage();

                channelsGroup = new ChannelsGroup(app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
                stage.setMainRootGroup(channelsGroup);

                // The back button is both the start of highlighting and the current highlight, so
                // focus begins on it; it then triggers the same back handling as the hardware key.
                final MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
                backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
                    @Override
                    public void onTriggered(BaseActor sender) {
                        performBackButton();
                    }
                });
                channelsGroup.setStartHighlightActor(backActor);
                channelsGroup.setHighlightActor(backActor);
                channelsGroup.setBackButton(backActor);

                channelsGroup.updateZIndex();
            }
        });
    }
}
