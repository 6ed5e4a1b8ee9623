/*
 * Shows parental-control settings in a group that becomes the stage's main root, with a back
 * button wired to the screen's back handling. The whole build is posted through
 * GdxUtils.postRunnable, so parentControlGroup is still null right after construction.
 */
package com.ralmevel.cloud.gui.screen;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.parent.ParentControlGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class ParentScreen extends BaseScreen {

	private static final String LOG_TAG = ParentScreen.class.getSimpleName();

	private ParentControlGroup parentControlGroup;

	public ParentScreen() {
		init();
	}

	private void init() {			
        GdxUtils.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				RalmevelApp app = RalmevelApp.getInstance();
				RalmevelStage stage = getRalmevelStage();
								

				parentControlGroup = new ParentControlGroup(app.getAppSkin(),
						app.getMinTileCount(), getMainScreenSize());
				stage.setMainRootGroup(parentControlGroup);

				MenuActor backActor = MenuFactory.createBackButton(app
						.getAppSkin());
				backActor
						.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
							@Override
							public void onTriggered(BaseActor sender) {
								performBackButton();
							}
						});

				// The back button is both the first and the current highlight and the group's back
				// command. updateZIndex runs only after these are set, and unlike the list screens
				// no load is started.
				parentControlGroup.setStartHighlightActor(backActor);
				parentControlGroup.setHighlightActor(backActor);
				parentControlGroup.setBackButton(backActor);
				
				parentControlGroup.updateZIndex();

			}
		});
	
	}
}
