/*
 * Shows a genres screen: a deferred runnable builds a GenresGroup from the current category id and
 * view, installs it as the stage's main root group and wires a back button that runs the screen's
 * back action. Changing the category after the group exists builds it again.
 */
package com.ralmevel.cloud.gui.screen;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.genres.GenresGroup;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class GenresScreen extends BaseScreen {
	private GenresGroup genresGroup;
	private long categoryId;
	private String view;

	public GenresScreen() {
		super();
		init();
	}
	/**
	 * Reads categoryId and view inside the runnable, not here, so values set after construction
	 * but before the runnable runs are the ones used.
	 */
	private void init () {
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelApp app = RalmevelApp.getInstance();

				RalmevelStage stage = getRalmevelStage();

				initShowcaseForBackground("promo_background_slider", 10, 3);

				genresGroup = new GenresGroup(AbstractScreen.getKernel(), categoryId, view, app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
				stage.setMainRootGroup(genresGroup);

				MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
				backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
					@Override
					public void onTriggered(BaseActor sender) {
						performBackButton();
					}
				});
				genresGroup.setStartHighlightActor(backActor);
				genresGroup.setHighlightActor(backActor);
				genresGroup.setBackButton(backActor);
				genresGroup.updateZIndex();
			}
		});
	}

	public void setCategoryId(long categoryId) {
		// A later visit for another category builds the group again.
		boolean rebuild = genresGroup != null && this.categoryId != categoryId;
		// Assigned before init so the new runnable reads the new id; e.g. with a group built for
		// 3, setCategoryId(7) rebuilds, a repeated 7 does not, and while genresGroup is still null
		// the pending build reads 7 anyway.
		this.categoryId = categoryId;
		if (rebuild) init();
	}

	public void setView(String view) {
		// Changing the view does not rebuild; it takes effect at the next build.
		this.view = view;
	}

	public String getView() {
		return view;
	}


}
