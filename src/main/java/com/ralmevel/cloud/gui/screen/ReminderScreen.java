/*
 * Shows reminders in a group that becomes the stage's main root. The group is built inside a
 * runnable posted through GdxUtils.postRunnable, so reminderGroup is null until that runs. The
 * back button is the first and current highlight. Unlike the sibling screens, it is added as a
 * command tile at 0, 0 instead of through setBackButton, and updateZIndex is not called.
 */
package com.ralmevel.cloud.gui.screen;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.reminder.ReminderGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class ReminderScreen extends BaseScreen {

	private static final String LOG_TAG = ReminderScreen.class.getSimpleName();

	private ReminderGroup reminderGroup;

	public ReminderScreen() {
		init();
	}

	private void init() {

		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelApp app = RalmevelApp.getInstance();
				RalmevelStage stage = getRalmevelStage();

				reminderGroup = new ReminderGroup(app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
				stage.setMainRootGroup(reminderGroup);

				MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
				backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
					@Override
					public void onTriggered(BaseActor sender) {
						performBackButton();
					}
				});

				reminderGroup.setStartHighlightActor(backActor);
				reminderGroup.setHighlightActor(backActor);				
				reminderGroup.addCommandTile(backActor, 0, 0);
				
				// Loading starts only after the back tile is in place.
				reminderGroup.startLoad();
			}
		});
	}

}
