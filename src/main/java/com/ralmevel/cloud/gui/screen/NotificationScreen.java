/*
 * Shows notifications in a group that becomes the stage's main root, with a back button wired to
 * the screen's back handling. All setup runs in a runnable posted through GdxUtils.postRunnable
 * instead of directly in the constructor, so rootGroup is still null when construction returns.
 */
package com.ralmevel.cloud.gui.screen;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.notification.NotificationGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class NotificationScreen extends BaseScreen {

	private static final String LOG_TAG = NotificationScreen.class.getSimpleName();

	private NotificationGroup rootGroup;

	public NotificationScreen() {
		init();
	}

	private void init() {
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelApp app = RalmevelApp.getInstance();
				RalmevelStage stage = getRalmevelStage();

				rootGroup = new NotificationGroup(app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
				stage.setMainRootGroup(rootGroup);

				MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
				backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
					@Override
					public void onTriggered(BaseActor sender) {
						performBackButton();
					}
				});

				// The back button is both the first and the current highlight and the group's back
				// command. The z-order is refreshed before startLoad fills the group.
				rootGroup.setStartHighlightActor(backActor);
				rootGroup.setHighlightActor(backActor);
				rootGroup.setBackButton(backActor);
				rootGroup.updateZIndex();
				rootGroup.startLoad();
			}
		});
	}

}
