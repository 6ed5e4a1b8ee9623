/*
 * Shows a device-sharing group with a back button and a wrapped description message overlaid
 * beside it or above it. All setup is deferred through GdxUtils.postRunnable, so deviceGroup stays
 * null until that runnable runs. The overlay is added last because it sets the group's last-actor
 * offset.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.localization.LF;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.share.ShareDeviceGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.ui.actors.BackgroundWrapper;

public class ShareDeviceScreen extends BaseScreen {
    
    private ShareDeviceGroup deviceGroup;
    
    public ShareDeviceScreen() {
        init();
    }
    
    private void init(){
        // Stage setup runs later instead of in the constructor, so code that uses deviceGroup must
        // not run before it.
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                RalmevelApp app = RalmevelApp.getInstance();
                RalmevelStage stage = getRalmevelStage();

                deviceGroup = new ShareDeviceGroup(app.getAppSkin(), app.getPpu() / 2);
                stage.setMainRootGroup(deviceGroup);

                MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());

                // The back button is shown with no label.
                backActor.setText("");
                backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
                    @Override
                    public void onTriggered(BaseActor sender) {
                        performBackButton();
                    }
                });

                deviceGroup.setStartHighlightActor(backActor);
                deviceGroup.setHighlightActor(backActor);
                deviceGroup.setBackButton(backActor);
                deviceGroup.updateZIndex();
                addOverlayMessageActor();
            }
        });
    }
    
    private void addOverlayMessageActor() {
        RalmevelApp app = RalmevelApp.getInstance();

        final String textForOverlay = LF.trg("share_device_desc");
        Label.LabelStyle headItemStyle = new Label.LabelStyle();
        // The font size is 7.5% of the shorter screen side, truncated to an int: a 1920 by 1080
        // screen gives 81.
        headItemStyle.font = app.getFont("arial", (int) (Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) * 0.075));
        headItemStyle.fontColor =  Color.BLACK;
        Label backgroundLabel = new Label(textForOverlay, headItemStyle);
        backgroundLabel.setAlignment(Align.center);
        backgroundLabel.setWrap(true);
        BackgroundWrapper<Label> wrapper = new BackgroundWrapper<Label>(backgroundLabel);
        wrapper.setBackgroundDrawable(app.getDrawableRegion("interface", "common_back_ground"));
        float heightForOverlay = app.getPpu() * 2;
        // In landscape the overlay sits to the right of the leading tiles and is centred
        // vertically. With ppu 100 it starts at x 252.5 and is 1667.5 wide on a 1920 screen. On a
        // 1080-high screen it sits at y 440, so its 200 height is centred.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            float endOfActors = 5 * (app.getPpu() + 1) / 2f;
            wrapper.setWidth(Gdx.graphics.getWidth() - endOfActors);
            wrapper.setHeight(heightForOverlay);
            wrapper.setPosition(
                    endOfActors,
                    Gdx.graphics.getHeight() / 2 - heightForOverlay / 2);

        } else {
            // In portrait the overlay spans the full width along the top edge, two ppu tall.
            wrapper.setPosition(0, Gdx.graphics.getHeight() - heightForOverlay);
            wrapper.setSize(Gdx.graphics.getWidth(), heightForOverlay);
        }
        // Both layouts give the overlay height to the group as the offset after its last actor.
        deviceGroup.setLastActorOffset(heightForOverlay);
        addAndShowOverlayActor(wrapper);
    }

}
