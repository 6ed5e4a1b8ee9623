/*
 * Shows items related to one asset. The group is built directly in the constructor, not posted, so
 * rootGroup exists as soon as the screen does. setAssetId passes the id on to the group. hide
 * returns the group to its start position, removes its tiles and calls cancelAllRequest on the
 * API.
 */
package com.ralmevel.cloud.gui.screen;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.tile.RelatedGroup;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class RelatedScreen extends BaseScreen {

	private static final String LOG_TAG = RelatedScreen.class.getSimpleName();
	private RelatedGroup rootGroup = null;

	public RelatedScreen() {
		init();
	}

	private void init() {
		RalmevelApp app = RalmevelApp.getInstance();
		RalmevelStage stage = getRalmevelStage();

		rootGroup = new RelatedGroup(app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
		stage.setMainRootGroup(rootGroup);

		MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
		backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
			@Override
			public void onTriggered(BaseActor sender) {
				performBackButton();
			}
		});

		rootGroup.setStartHighlightActor(backActor);
		rootGroup.setHighlightActor(backActor);
		rootGroup.setBackButton(backActor);
		rootGroup.updateZIndex();
	}

	/**
	 * This relies on rootGroup, which the constructor always creates, so it can be called at any
	 * time after construction.
	 */
	public void setAssetId(long assetId) {
		rootGroup.setAssetId(assetId);
	}

	@Override
	public void hide() {
		super.hide();
		// The group is reset and emptied on every hide, so the next asset starts with no old
		// tiles.
		rootGroup.moveToStartPosition();
		rootGroup.clearTileActors();

		RalmevelApp.api().cancelAllRequest();
	}

}
