/*
 * Menu entry that carries the id of a saved share device, so a trigger handler can read it back
 * through getDeviceId.
 */
package com.ralmevel.cloud.gui.actor.share;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.common.MenuActor;

public class ShareDeviceActor extends MenuActor {
    private long deviceId;
    private String title;

    public ShareDeviceActor(String title, Skin skin, long deviceId) {
        super(title, skin);
        this.deviceId = deviceId;
        this.title = title;
    }

    public long getDeviceId() {
        return deviceId;
    }
}
