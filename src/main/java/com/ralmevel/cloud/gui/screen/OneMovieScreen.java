/*
 * Hosts one movie card as the stage's main root group and keeps its layout matched to the screen's
 * orientation. Each setter disposes any earlier card, builds a new one with the pixel scale cached
 * at construction, and picks a horizontal or vertical layout; resize repeats that choice for the
 * current card. setParametersForImediatePlay also plans playback from a given position and uses a
 * zero animation origin.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.ralmevel.api.entity.Movie;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.vod.VODCardGroup;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class OneMovieScreen extends BaseScreen {

	private static final String LOG_TAG = MovieScreen.class.getSimpleName();
	private VODCardGroup cardActor;
	/**
	 * The pixel scale is read once, in the constructor, so later changes to the app's value do not
	 * reach new cards.
	 */
	private float ppu;

	public OneMovieScreen() {
		super();

		setBackGroundType(BackGroundType.BACK_GROUND_TYPE_SETTED_INSIDE);

		updatePPU();

	}

	@Override
	public void show() {
		super.show();

	}

	@Override
	public void hide() {
		super.hide();
	}

	private void updatePPU() {
		ppu = RalmevelApp.getInstance().getPpu();
	}

	public void setParametersForImediatePlay(Skin skin, Movie movie, long positionForPlanningPlay) {
		// The card before stops observing replies, or it would play with the next card's stream URL.
		if (cardActor != null) cardActor.dispose();
		cardActor = new VODCardGroup(skin, movie, ppu, new Vector2(0, 0));

		cardActor.planPlayByPosition(positionForPlanningPlay);

		RalmevelStage stage = getRalmevelStage();
		stage.setMainRootGroup(cardActor);

		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();
		// The layout is horizontal only when width is strictly greater than height, so a 1080 by
		// 1080 screen gets the vertical layout.
		if (w > h) {
			cardActor.setupForHorizontalLayout();
		} else {
			cardActor.setupForVerticalLayout();
		}
	}

	public void setParameters(Skin skin, Movie movie, Vector2 animationOrigin) {
		if (cardActor != null) cardActor.dispose();
		cardActor = new VODCardGroup(skin, movie, ppu, animationOrigin);

		RalmevelStage stage = getRalmevelStage();
		stage.setMainRootGroup(cardActor);

		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();
		if (w > h) {
			cardActor.setupForHorizontalLayout();
		} else {
			cardActor.setupForVerticalLayout();
		}
	}

	@Override
	public boolean onBackButton() {
		return super.onBackButton();
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);

		if (cardActor != null) {
			if (width > height) {
				cardActor.setupForHorizontalLayout();
			} else {
				cardActor.setupForVerticalLayout();
			}
		}
	}
}
