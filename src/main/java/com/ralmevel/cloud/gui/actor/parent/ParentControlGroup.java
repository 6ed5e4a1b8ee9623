/*
 * Builds the parental-control settings grid: an enable/disable toggle, a tile to create or change
 * the PIN, one radio tile per content level and one tile per channel to block or unblock. init
 * registers a manager listener and builds the grid at once if the levels are known, or requests
 * them and builds it when onLevelsUpdated arrives. Picking a level deselects the other level tiles
 * and records its id in currentLevel. Channel tiles change the shared SelectedChannelInfo objects.
 * When back is pressed the channel list is sent first and the level only after that reply
 * succeeds. internalDispose removes the listener again.
 */
package com.ralmevel.cloud.gui.actor.parent;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.ParentControlLevels.Level;
import com.galleza.ralmevel.api.entity2.ParentControlStatus2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.Config;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.TwoStateActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.AbstractCommandTileGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.screen.AskParentControlPasswordScreen;
import com.ralmevel.cloud.gui.screen.ChangeParentPinScreen;
import com.ralmevel.cloud.gui.utils.Size;
import com.ralmevel.cloud.managers.parent.IParentControlManager;
import com.ralmevel.cloud.managers.parent.InvalidPinException;
import com.ralmevel.cloud.managers.parent.ParentControlManager;
import com.ralmevel.cloud.managers.parent.PinNotSetException;
import com.ralmevel.cloud.managers.parent.SelectedChannelInfo;
import com.ralmevel.cloud.managers.utils.BoolCompletion;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ParentControlGroup extends AbstractCommandTileGroup<BaseActor> {
	/**
	 * Level tiles in creation order; stateChanged walks this list to keep at most one tile
	 * checked.
	 */
	private List<ParentControlActor> parentControlActors;

	/**
	 * Stops the grid from being built twice and keeps the toggle text alone until the toggle
	 * exists.
	 */
	private boolean isShowedParentControl = false;

	private final ParentControlManager parent = RalmevelApp.parent();

	private MenuActor selectorParent;

	private MenuActor changePinActor;

	/**
	 * The extid of the checked level, or an empty string once the checked tile is unchecked.
	 */
	private String currentLevel;

	/**
	 * Filled by the manager when the grid is built; each entry is shared with a channel tile that
	 * flips its selected flag.
	 */
	private List<SelectedChannelInfo> selectedChannelInfos = new ArrayList<>();

	private final IParentControlManager.Listener listener = new IParentControlManager.Listener() {
		@Override
		public void onServerPinRetrieved(IParentControlManager manager, String serverPIN) {
		}

		@Override
		public void onUpdated(IParentControlManager manager, ParentControlStatus2 status) {
		}

		@Override
		public void onLevelsUpdated(IParentControlManager manager, List<Level> levels) {
			if (!isShowedParentControl) {
				showParentControl();
			}
		}

		@Override
		public void onLevelChanged(IParentControlManager manager, String newLevel) {
		}

		@Override
		public void onEnabledChanged(IParentControlManager manager, Boolean isEnabled) {
			// A null value leaves the toggle text as it is, and so does a grid not built yet.
			if (isEnabled != null && isShowedParentControl) {
				setEnableText(isEnabled);
			}
		}

		@Override
		public void onPinValidated(IParentControlManager manager, boolean valid, long validtAtTime) {
		}

		@Override
		public void onPinUpdated(IParentControlManager manager, String pin) {
		}

		@Override
		public void onBlockedChannelChanged(IParentControlManager manager, List<Long> newBlockedChannels) {
		}

	};

	private TwoStateActor.StateChangedListener stateChanged = new TwoStateActor.StateChangedListener() {

		@Override
		public void onStateChanged(TwoStateActor sender, boolean state) {

			// Every tile other than a sender that turned on is unchecked without firing listeners.
			// A sender that turned off is also unchecked and leaves currentLevel empty.
			currentLevel = "";
			for (final ParentControlActor actor : parentControlActors) {
				if (actor == sender && state) {
					currentLevel = actor.extId;
				} else {
					actor.deactivateNoListen();
				}
			}
		}
	};
	private int x;
	private int y;

	public ParentControlGroup(Skin appSkin, int minTileCount, Size mainScreenSize) {
		super(appSkin, TileBaseGroupStyle.class, minTileCount, mainScreenSize);
		init();
	}

	@Override
	public boolean onBackButton() {
		// Channels are sent before the level. If the first send throws or fails, the level is not sent.
		// The level goes once the channels' reply is in: each reply carries the whole state, so a
		// level reply that overtook it would be undone. Returning false lets the back action proceed.
		if (isShowedParentControl) {
			try {
				// The level is captured now, so a change made before the channel reply arrives
				// does not alter what is sent.
				final String level = this.currentLevel;
				parent.sendUpdateBlockedChannels(this.selectedChannelInfos, new BoolCompletion() {
					@Override
					public void onCompleted(boolean successful, Exception exception) {
						if (!successful) {
							RalmevelApp.getInstance().showPopup(LF.trg("error_header"), exception, 5);
							return;
						}
						try {
							parent.sendLevelChange(level);
						} catch (PinNotSetException ex) {
							RalmevelApp.getInstance().showPopup(LF.trg("error_header"), ex.getLocalizedMessage(), 5);
						}
					}
				});
			} catch (InvalidPinException ex) {
				RalmevelApp.getInstance().showPopup(LF.trg("error_header"), ex.getLocalizedMessage(), 5);
			} catch (PinNotSetException ex) {
				RalmevelApp.getInstance().showPopup(LF.trg("error_header"), ex.getLocalizedMessage(), 5);
			}
		}
		return false;
	}

	@Override
	protected boolean removeCardActor() {
		return false;
	}

	@Override
	protected void addCard(BaseActor tileActor) {
    }

	private void init() {
		parent.addListener(listener);

		isShowedParentControl = false;

		// The levels asked for at start are lost when a screen change cancels all requests; then
		// they are asked for again and the grid is built when they arrive.
		if (parent.getLevels() == null) {
			parent.prepare(true, true);
		} else {
			showParentControl();
		}

		GdxUtils.requestRendering();
	}

	@Override
	public void internalDispose() {
		// Unregisters first, so the manager no longer calls back into a disposed group.
		parent.removeListener(listener);
		super.internalDispose();
	}

	private void showParentControl() {
		isShowedParentControl = true;

		// The toggle goes in column 1 and the PIN tile in column 2 of row 0; the level tiles start
		// at column 3 of that row.
		selectorParent = new MenuActor("", getDrawableRegion("interface", "parent"), skin);
		addActor(selectorParent, 1, 0);

		// The caption depends on whether a PIN exists when the grid is built.
		changePinActor = new MenuActor(parent.hasPIN() ? tr("change_pin") : tr("create_pin"), skin);
		addActor(changePinActor, 2, 0);

		changePinActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {

			@Override
			public void onMenuActorClicked(MenuActor actor) {
				final ChangeParentPinScreen screen = RalmevelApp.getInstance().getScreen(ChangeParentPinScreen.class);
				// With no PIN stored, the screen is opened to create one instead of changing it.
				screen.setCreateNewPin(!parent.hasPIN());
				RalmevelApp.getInstance().showScreen(ChangeParentPinScreen.class, true);
			}
		});

		final List<Level> levels = parent.getLevels();
		currentLevel = parent.getCurrentLevel();

		// The returned value is the last row holding a level tile; the channel tiles start on the
		// row below.
		final int lastYForControls = createLevelControls(levels, currentLevel);

		setEnableText(parent.isEnabled());

		selectorParent.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
			@Override
			public void onMenuActorClicked(MenuActor actor) {
				toggleParentControl();

			}
		});

		final Channel.ChannelsList channelsList = RalmevelApp.getDataManager().getChannelsList();

		this.selectedChannelInfos = parent.fillSelectedChannelsList(channelsList);

		y = lastYForControls + 1;
		x = 0;

		final int maxRowCount;
		// In landscape the tiles per row are the channel count divided by the rows left below the
		// levels. For example, if MIN_TILE_COUNT were 5 and y 1, then 12 channels would give 12 /
		// 4 = 3 tiles per row. In portrait each row holds MIN_TILE_COUNT tiles.
		if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
			maxRowCount = this.selectedChannelInfos.size() / (Config.MIN_TILE_COUNT - y);
		} else {
			maxRowCount = Config.MIN_TILE_COUNT;
		}

		for (final SelectedChannelInfo info : selectedChannelInfos) {
			final ParentControlChannelActor channelActor = new ParentControlChannelActor(skin, info);

			addTile(channelActor, x, y, 1, 1);

			// Moves to column 0 of the next row when the row is full.
			if (++x >= maxRowCount) {
				++y;
				x = 0;
			}
		}

		updateBox();

		GdxUtils.requestRendering();
	}

	@SuppressWarnings("null")
	private int createLevelControls(List<Level> levels, String level) {
		parentControlActors = new ArrayList<>();

		int y = 0;
		int x = 3;
		ParentControlActor parentControlActor;
		Level l = null;
		for (int i = 0; i < levels.size(); ++i) {
			l = levels.get(i);
			// A tile starts checked when its extid equals the current level; StringUtils.equals
			// also treats two nulls as equal.
			parentControlActor = new ParentControlActor(skin, l.title, StringUtils.equals(l.extid, level));
			parentControlActor.extId = l.extid;
			addActor(parentControlActor, x, y);

			parentControlActors.add(parentControlActor);

			parentControlActor.setStateChangedListener(stateChanged);

			++x;

			// in portrait orientation wrap to the next row
			if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight() && x >= Config.MIN_TILE_COUNT) {
				x = 0;

				++y;
			}
		}

		// A wrap after the last tile opened an empty row, so the count steps back to the last row
		// that holds tiles.
		if (x == 0) {
			--y;
		}

		return y;
	}

	private void setEnableText(boolean state) {
		// The caption offers the opposite action: "disable" while parental control is enabled.
		if (state) {
			selectorParent.setText(tr("disable"));
		} else {
			selectorParent.setText(tr("enable"));
		}

		GdxUtils.requestRendering();
	}

	private void toggleParentControl() {

		final BoolCompletion completion = new BoolCompletion() {

			@Override
			public void onCompleted(boolean successful, Exception exception) {
				if (successful) {
					// The caption is refreshed from the manager's state rather than from the value
					// that was requested.
					setEnableText(parent.isEnabled());
				} else {
					RalmevelApp.getInstance().showPopup(LF.trg("error_header"), exception, 5);
				}
			}
		};

		// Without a PIN the user must first create one; after that the screen is closed and
		// parental control is switched on.
		if (!parent.hasPIN()) {
			final AskParentControlPasswordScreen screen = RalmevelApp.getInstance().getScreen(AskParentControlPasswordScreen.class);
			screen.setCreateNewPassword(true);
			screen.setHeaderTitle(tr("create_pin"));
			screen.setListener(new com.ralmevel.cloud.gui.screen.AskParentControlPasswordScreen.Listener() {

				@Override
				public void onSuccess(String pin) {
					RalmevelApp.getInstance().previousScreen(true);

					try {
						parent.sendStateChange(true, completion);
					} catch (PinNotSetException e) {
						RalmevelApp.getInstance().showPopup(tr("error"), e.getLocalizedMessage(), 5);
					}
				}
			});
			RalmevelApp.getInstance().showScreen(AskParentControlPasswordScreen.class, true);
		} else {
			try {
				// With a PIN already set, the button flips the current enabled state.
				parent.sendStateChange(!parent.isEnabled(), completion);
			} catch (PinNotSetException ex) {
				RalmevelApp.getInstance().showPopup(tr("error"), ex.getLocalizedMessage(), 5);
			}
		}
	}
}
