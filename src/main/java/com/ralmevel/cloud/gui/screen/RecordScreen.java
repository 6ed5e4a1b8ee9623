/*
 * Shows recordings in a group that becomes the stage's main root. init posts two runnables in
 * turn: the record manager's prepare goes first, then the group build, so prepare is queued ahead
 * of startLoad. The back button is the first and current highlight and the group's back command.
 */
package com.ralmevel.cloud.gui.screen;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.record.RecordGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class RecordScreen extends BaseScreen {

	private static final String LOG_TAG = RecordScreen.class.getSimpleName();

	private RecordGroup recordGroup;

	public RecordScreen() {
		init();
	}

	/**
	 * prepare is wrapped in its own runnable so that it is queued, not run inside the constructor;
	 * the false and true arguments are passed unchanged.
	 */
	private void runRecordManagerUpdate() {
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelApp.records().prepare(false, true);
			}
		});
	}

	private void init() {
		runRecordManagerUpdate();

		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelApp app = RalmevelApp.getInstance();
				RalmevelStage stage = getRalmevelStage();

				recordGroup = new RecordGroup(app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
				stage.setMainRootGroup(recordGroup);

				MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
				backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
					@Override
					public void onTriggered(BaseActor sender) {
						performBackButton();
					}
				});

				recordGroup.setStartHighlightActor(backActor);
				recordGroup.setHighlightActor(backActor);
				// The nothing-found label, the back button and the z-order are all set up before
				// startLoad.
				recordGroup.setupDefaultNothingFoundLabel();
				recordGroup.setBackButton(backActor);
				recordGroup.updateZIndex();

				recordGroup.startLoad();
			}
		});
	}

}
