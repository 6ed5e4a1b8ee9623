/*
 * Static helpers that show messages over the current screen. showError builds a tile group with a
 * background, a title and description field, and Ok and Cancel buttons, then pushes it onto the
 * main root group's layout manager. Each button reports to the optional listener, then removes and
 * disposes the group. showToast hands a PopupGroup to the stage for a given time. Both do their
 * work in a posted runnable, and both need the app's current screen to be a BaseScreen or the cast
 * fails.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.localization.LF;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.ralmevel.cloud.Config;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.common.ImageActor;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.common.PopupGroup;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class ErrorScreen {
	private final static String TAG = ErrorScreen.class.getSimpleName();

	public static void showError(final Input.TextInputListener listener, final String title, final String description) {
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelStage stage = ((BaseScreen)RalmevelApp.getInstance().getScreen()).getRalmevelStage();
				RalmevelApp app = RalmevelApp.getInstance();

				// Both fixed flags return true, so camera moves keep this dialog in place on both
				// axes.
				final TileBaseGroup group = new TileBaseGroup(app.getAppSkin(), TileBaseGroupStyle.class, app.getMinTileCount(), stage.getMainScreenSize()){
					@Override
					public boolean getFixedYInMoveCameraBy()
					{
						return true;
					}
					@Override
					public boolean getFixedXInMoveCameraBy()
					{
						return true;
					}
				};
				group.setKeyboardManager(stage);

				ImageActor background = new ImageActor(app.getAppSkin());
				background.setUseAlpha(true);
				background.setHighlightable(false);
				background.forceSetRegionDrawalbe(RalmevelApp.getInstance().getDrawablePatchDrawable("uiinterface", "InputWhite"));
				// The background starts one tile left of and below the origin and spans 5 by 4
				// tiles, framing the 3-tile-wide field and the button row.
				group.addActor(background, -1, -1, 5, 4);

				InputActor inputActor = new InputActor(app.getAppSkin(), title, description, "");
				group.addActor(inputActor, 0, 1, 3, 1);
				inputActor.setHighlightable(false);
				
				MenuActor okButton = new MenuActor(LF.tr(ErrorScreen.class,"Ok"), app.getAppSkin());
				okButton.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
					@Override
					public void onTriggered(BaseActor sender) {
						if (listener != null)
						{
							// Ok reports an empty string as the input.
							listener.input("");
						}
						group.remove();
						group.dispose();
					}
				});
				group.addActor(okButton, 1, 0, 1, 1);

				MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
				backActor.setText(LF.tr(ErrorScreen.class,"Cancel"));
				backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
					@Override
					public void onTriggered(BaseActor sender) {
						if (listener != null)
						{
							listener.canceled();
						}
						group.remove();
						group.dispose();
					}
				});

				group.setStartHighlightActor(backActor);
				group.setHighlightActor(backActor);
				group.setBackButton(backActor);

				group.updateZIndex();

				// ppu is the tile size in pixels, taken from the screen height; for example, a
				// height of 1080 with a count of 6 gives 180.
				float ppu = (float) Gdx.graphics.getHeight() / Config.MIN_TILE_COUNT;

				float screenW = Gdx.graphics.getWidth();
				float screenHeight = Gdx.graphics.getHeight();

				// x centres the 3-tile-wide content; y works out to half the screen height minus
				// half a tile, so with 1080 and 180 the group sits at y = 540 - 90 = 450.
				group.setPosition(screenW / 2 - 1.5f * ppu,
						Config.MIN_TILE_COUNT * ppu / 2 - ppu / 2);

				ILayoutManager lm = stage.getMainRootGroup().obtainLayoutManager();
				// Without a layout manager the dialog is built but never shown.
				if (lm != null)
				{
					lm.push(stage.getMainRootGroup(), group);
				}			
			}
		});
	}

	public static void showToast(final String title, final String description, final long timeInSec) {
		GdxUtils.log(TAG, "title="+title + " descr=" + description);
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelStage stage = ((BaseScreen) RalmevelApp.getInstance().getScreen()).getRalmevelStage();
				RalmevelApp app = RalmevelApp.getInstance();

				PopupGroup group = new PopupGroup(app.getAppSkin(), app.getPpu(), title, description);

				// timeInSec is narrowed to int for showPopup.
				stage.showPopup(group, (int) timeInSec);
			}
		});
	}
}
