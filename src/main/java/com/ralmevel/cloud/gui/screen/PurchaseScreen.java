/*
 * Shows an empty placeholder group as the stage's main root, with only a back button. The build
 * runs in a runnable posted through GdxUtils.postRunnable, so emptyGroup stays null until it runs.
 * The back button is the first and current highlight and the group's back command, and no z-order
 * refresh or load step follows.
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

public class PurchaseScreen extends BaseScreen {

	private static final String LOG_TAG = PurchaseScreen.class.getSimpleName();
	
	/**
	 * The field is package-private and is set only inside the posted runnable.
	 */
	EmptyGroup emptyGroup = null;

	public PurchaseScreen() {
		init();
	}

	private void init() {
		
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
						performBackButton();
					}
				});
				
				emptyGroup.setStartHighlightActor(backActor);
				emptyGroup.setHighlightActor(backActor);				
				emptyGroup.setBackButton(backActor);
			}
		});
	}

}
