/*
 * Asks for a parental-control PIN before the parental-control screen opens. A PIN group becomes
 * the stage's main root and the stage is set to move the group for input actors. Each PIN change
 * is checked through the parent-control manager, which is taken from RalmevelApp when the field is
 * set. On success this screen is left and ParentScreen is shown; on failure an error popup appears
 * and this screen stays.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.localization.LF;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.parent.PinParentControlGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.managers.parent.ParentControlManager;
import com.ralmevel.cloud.managers.utils.BoolCompletion;

public class PinParentScreen extends BaseScreen {

	private static final String LOG_TAG = ParentScreen.class.getSimpleName();

	private PinParentControlGroup parentControlGroup;
	private ParentControlManager manager = RalmevelApp.parent();

	public PinParentScreen() {
		init();
	}

	@Override
	public void dispose() {
		super.dispose();

	}

	private void init() {

		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelApp app = RalmevelApp.getInstance();
				RalmevelStage stage = getRalmevelStage();

				parentControlGroup = new PinParentControlGroup(tr("enter_pin"), app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
				stage.setMainRootGroup(parentControlGroup);
				stage.setMoveGroupForInputActor(true);

				MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
				backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
					@Override
					public void onTriggered(BaseActor sender) {
						performBackButton();
					}
				});

				parentControlGroup.setBackButton(backActor);
				parentControlGroup.setStartHighlightActor(backActor);
				parentControlGroup.setHighlightActor(backActor);

				parentControlGroup.setPinListener(new PinParentControlGroup.PinListener() {
					@Override
					public void onPinChanged(String pin) {
						// A check runs on every change the group reports, with true as the second
						// argument, and the result comes back through the completion.
						manager.checkPin(pin, true, new BoolCompletion() {

							@Override
							public void onCompleted(boolean successful, Exception exception) {
								if (successful) {
									// The PIN screen is left first and ParentScreen is shown after
									// that; both calls pass true.
									RalmevelApp.getInstance().previousScreen(true);
									RalmevelApp.getInstance().showScreen(ParentScreen.class, true);
								} else {
									// The exception from the completion goes to the popup under
									// the localized error header, and the screen stays open for
									// another entry.
									RalmevelApp.getInstance().showPopup(LF.trg("error_header"), exception, 1);
								}
							}

						});

					}

					@Override
					public void onCancel() {
						// Cancel goes through the stage's onBackPressed, not through
						// performBackButton as the back tile does.
						getRalmevelStage().onBackPressed();
					}
				});

				parentControlGroup.updateZIndex();
			}
		});
	}
}
