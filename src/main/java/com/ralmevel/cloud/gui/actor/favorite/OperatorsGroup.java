/*
 * Lays out cloud operators as one-by-one command tiles, each showing the operator's title and
 * current client icon. The list is either passed to a constructor or requested through the API
 * facade, whose successful notifications reach update, then handleResponse and then fill. Choosing
 * a tile stores that operator, saves settings and switches to the login screen. The two
 * constructors taking a tile count register with the API facade, and internalDispose unregisters.
 */
package com.ralmevel.cloud.gui.actor.favorite;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.CloudOperator;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.CommandTileGroup;
import com.ralmevel.cloud.gui.screen.BaseScreen;
import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.gui.utils.Size;

import java.util.Observable;
import java.util.Observer;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class OperatorsGroup extends CommandTileGroup implements Observer {
	private static final int FIELD_WIDTH = 7;
	private int startY = 0;
	private int startX = 0;

	public OperatorsGroup(Skin skin, float ppu) {
		super(skin, TileBaseGroupStyle.class, ppu);
	}

	public OperatorsGroup(Skin appSkin, int tile_count_height, Size mainScreenSize) {
		super(appSkin, TileBaseGroupStyle.class, tile_count_height, mainScreenSize);
		ApiFacade.api().register(this);
		load();
	}
	
	public OperatorsGroup(Skin appSkin, int tile_count_height, Size mainScreenSize, CloudOperator.OperatorsList operators)
	{
		super(appSkin, TileBaseGroupStyle.class, tile_count_height, mainScreenSize);
		ApiFacade.api().register(this);
		// When a list is given no request is sent; otherwise load fetches one.
		if(operators != null) {
			fill(operators);
		} else {
			load();
		}
	}

	public void load() {
		Query.QueryBuilder queryBuilder;
		queryBuilder = ApiQuery.getOperators();
		// The response class passed here matches the cast applied to the operators response in
		// handleResponse.
		ApiFacade.api().lighthouseRequest(queryBuilder, CloudOperator.CloudOperators.class);
	}

	@Override
	public void update(Observable observable, Object data) {
		NotificationMessage msg = (NotificationMessage)data;
		if (msg.successful) {
			handleResponse(msg);
		}
	}

	/**
	 * Affects only fills that run after this call. A list passed to the constructor is laid out
	 * from (0,0), because fill runs before this can be called.
	 */
	public void setStartPos(int startX, int startY) {
		this.startY = startY;
		this.startX = startX;
	}

	public void handleResponse(NotificationMessage msg) {
		// Notifications for any query id other than 4134 are ignored.
		switch (msg.query.id) {
		// operators query
		case 4134: {
			CloudOperator.CloudOperators result = (CloudOperator.CloudOperators)msg.response;
			CloudOperator.OperatorsList operators = result.operators;
			fill(operators);

			break;
		}
		default:
			break;
		}
	}

	private void fill(CloudOperator.OperatorsList operators) {
		int x = startX; int y = startY;
		for (final CloudOperator operator : operators) {
			LabelImageActor operatorActor = new LabelImageActor(skin, operator.title, null, null);
			// load operator default client thumbnail
			String imageURL = operator.getCurrentClientIconUrl();
			operatorActor.setImageUrl(imageURL, 0L);
			operatorActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {

				@Override
				public void onTriggered(BaseActor sender)
				{
					onOperatorChoosed(operator);
				}
			});
			this.addCommandTile(operatorActor, x, y, 1, 1);
			// Each row holds columns 0 through FIELD_WIDTH, eight tiles. The first row starts at
			// startX, so with startX 6 it holds only x 6 and 7 before wrapping to x 0 on the next
			// row.
			if (++x > FIELD_WIDTH) {
				y++;
				x = 0;
			}
		}
		updateMoveBox();
	}

	void onOperatorChoosed(CloudOperator operator) {
		BaseScreen screen = (BaseScreen)RalmevelApp.getInstance().getScreen();
		// The operator and the back-button flag are stored and saved before the login screen is
		// shown.
		RalmevelApp.getDataManager().setCloudOperator(operator);
		RalmevelApp.getDataManager().setOperatorShowBackButton(true);
		RalmevelApp.getDataManager().saveSettings();
		AbstractScreen.getKernel().showScreen(LoginScreen.class, true);
		LoginScreen screen1 = AbstractScreen.getKernel().getScreen(LoginScreen.class);
	}

	@Override
	public void internalDispose() {
		// Unregistering first stops API notifications from reaching a group that is being
		// disposed.
		ApiFacade.api().unregister(this);
		super.internalDispose();
	}
}
