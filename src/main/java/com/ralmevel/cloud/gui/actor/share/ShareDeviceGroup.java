/*
 * Lists the share manager's saved devices as one column of command tiles and calls
 * shareSavedToDevice with the id of whichever device is triggered. The constructor hands
 * showDevices to GdxUtils.postRunnable. showDevices adds one ShareDeviceActor per entry wired to
 * cardActorTriggeredAction, then a zero-size stub after the last one. Triggering a device, or the
 * lone placeholder shown for an empty list, goes back through the current screen's onBackButton.
 */
package com.ralmevel.cloud.gui.actor.share;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.AbstractCommandTileGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.screen.BaseScreen;
import com.ralmevel.cloud.managers.ShareDataManager;

import org.apache.commons.lang3.StringUtils;

public class ShareDeviceGroup extends AbstractCommandTileGroup<BaseActor> {
    /**
     * Tile span passed to addCommandTile for every row, paired with a span of 1.
     */
    public static final int ppuActorsLength = 5;
    /**
     * Gap above the last device actor at which the stub sits; read when showDevices runs and again
     * by setLastActorOffset.
     */
    private float lastActorOffset;
    /**
     * Tile cursor for showDevices: x stays 1 and y counts rows from 0, so three devices fill rows
     * 0, 1 and 2.
     */
    private int x, y;
    private Actor lastActor;
    private Actor stubActor;
    /**
     * Registered only on ShareDeviceActor instances, so the first cast holds; the current screen
     * must be a BaseScreen or the second cast throws.
     */
    private ITriggerable.TriggerListener<BaseActor> cardActorTriggeredAction = new ITriggerable.TriggerListener<BaseActor>() {
        @Override
        public void onTriggered(BaseActor sender) {
            ShareDeviceActor shareActor = (ShareDeviceActor) sender;
            RalmevelApp.getShareDataManager().shareSavedToDevice(shareActor.getDeviceId());
            BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
            stage.onBackButton();
        }
    };

    public ShareDeviceGroup(Skin skin, float PPU) {
        super(skin, TileBaseGroupStyle.class, PPU);
        init();
    }

    @Override
    public float getDiffForMoving() {
        return 0;
    }

    @Override
    public boolean getFixedYInMoveCameraBy() {
        return false;
    }

    @Override
    protected boolean removeCardActor() {
        return false;
    }

    @Override
    protected void addCard(BaseActor tileActor) {

    }

    private void init() {
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                showDevices();
            }
        });
    }

    private void showDevices() {
        ShareDataManager.ShareDeviceInfoList deviceInfoList = RalmevelApp.getShareDataManager().savedDeviceList;
        y = 0;
        x = 1;
        Actor lastActor = null;
        for (ShareDataManager.ShareDeviceInfo shareDeviceInfo : deviceInfoList) {
            String localizatedTitle = shareDeviceInfo.title;
            // StringUtils.isEmpty is true for null and for an empty string, so both fall back to
            // the unknown_device text.
            if (StringUtils.isEmpty(localizatedTitle)) {
                localizatedTitle = tr("unknown_device");
            }
            ShareDeviceActor shareActor = new ShareDeviceActor(localizatedTitle, skin, shareDeviceInfo.id);
            shareActor.setOnTriggeredListener(cardActorTriggeredAction);
            addCommandTile(shareActor, x, y, ppuActorsLength, 1);
            lastActor = shareActor;
            y++;
        }
        // Empty list: one placeholder at row 0 that only navigates back; no stub is made and the
        // lastActor field stays null.
        if (deviceInfoList.isEmpty()) {
            MenuActor errorActor = new MenuActor(tr("no_device"), RalmevelApp.getInstance().getAppSkin());
            errorActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
                @Override
                public void onMenuActorClicked(MenuActor actor) {
                    BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
                    stage.onBackButton();
                }
            });
            addCommandTile(errorActor, x, y, ppuActorsLength, 1);
        } else {
            // The loop ran at least once on this branch, so the local is set.
            assert lastActor != null;
            stubActor = new Actor();
            stubActor.setSize(0, 0);
            this.lastActor = lastActor;
            // Top edge of the last actor plus the offset: y 40, height 60 and offset 10 put the
            // stub at 110.
            stubActor.setPosition(0, lastActor.getY() + lastActor.getHeight() + lastActorOffset);
            addActor(stubActor);
        }
        updateBox();
        GdxUtils.requestRendering();
    }

    @Override
    public boolean onBackButton() {
        return false;
    }

    public void setLastActorOffset(float lastActorOffset) {
        this.lastActorOffset = lastActorOffset;
        // Before showDevices has run, or for an empty list, only the stored offset changes.
        if (lastActor != null && stubActor != null) {
            stubActor.setPosition(0, lastActor.getY() + lastActor.getHeight() + lastActorOffset);
            updateBox();
        }
    }

    @Override
    protected void updateBackButtonPosition(Rectangle visibleRect, BaseActor backButton) {
        super.updateBackButtonPosition(visibleRect, backButton);
        // The int cast truncates toward zero: x 250 with ppu 100 gives tile 2, and x -50 gives 0,
        // not -1.
        final int tileX = (int) (visibleRect.x / ppu);
        final int tileY = (int) (visibleRect.y / ppu);
        backButton._tileX = tileX;
        backButton._tileY = tileY;
        backButton.setPosition(visibleRect.x, visibleRect.y);
    }
}
