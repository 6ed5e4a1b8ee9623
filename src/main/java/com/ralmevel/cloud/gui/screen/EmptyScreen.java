/*
 * Screen whose only content is a back button. An EmptyGroup is built on a posted runnable and made
 * the stage's main root, and it gets a back command tile at (0, 0) that starts highlighted.
 */
package com.ralmevel.cloud.gui.screen;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.EmptyGroup;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class EmptyScreen extends BaseScreen {
	private final static String  LOG_TAG = EmptyScreen.class.getSimpleName();

	EmptyGroup emptyGroup = null;
	
	public EmptyScreen() {
		super();
		
		init();
	}
	
	private void init(){
		// Runs later on the render thread, so emptyGroup is still null right after construction.
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelApp app = RalmevelApp.getInstance();
				RalmevelStage stage = getRalmevelStage();	
				
				emptyGroup = new EmptyGroup(app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
				stage.setMainRootGroup(emptyGroup);
				MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
				backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {					
					@Override
					public void onTriggered(BaseActor sender) {
						// Calls onBackButton directly rather than performBackButton.
						onBackButton();
					}
				});
				emptyGroup.setHighlightActor(backActor);
				emptyGroup.addCommandTile(backActor, 0, 0);
			}
		});
	}
}
