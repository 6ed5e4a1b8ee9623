/*
 * Lists the assets the user has purchased as tiles and opens a PurchaseCard for one of them.
 * setTypeFilter records a type filter, takes the purchase list from the purchase manager and
 * requests those assets from the API. The reply arrives through update, and updateAssets replaces
 * the previous tiles with one tile per matching movie, laid out row by row. Each tile gets an
 * AssetCommand built with this group as its controller, and showPurchaseCard swaps in the card.
 * The constructors register with the API and internalDispose unregisters.
 */
package com.ralmevel.cloud.gui.actor.purchase;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Purchase;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.BaseGroup;
import com.ralmevel.cloud.gui.actor.command.asset.IAssetController;
import com.ralmevel.cloud.gui.actor.command.asset.IconAssetActor;
import com.ralmevel.cloud.gui.actor.command.asset.TextAssetActor;
import com.ralmevel.cloud.gui.actor.command.cmd.AssetCommand;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.AbstractCommandTileGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.utils.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class PurchaseGroup extends AbstractCommandTileGroup<BaseActor> implements Observer,
		IAssetController {
	private final static String TAG = PurchaseGroup.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance; it is the last column index before a new row
	 * starts.
	 */
	private static int maxX = 7;

	private BaseGroup cardGroup;

	private Purchase.PurchaseList purchases;
	private Movie.MovieList assetList;
	private String typeFilter;

	private BaseActor searchActor;
	private InputActor searchInputActor;
	private String searchText = "";
	private String searchFilter;

	private List<BaseActor> purchaseActors = new ArrayList<BaseActor>();

	/**
	 * Position of the first tile. Rows after the first start at column 0, not startX.
	 */
	private int startX = 2, startY = 0;

	public PurchaseGroup(Skin skin, float ppu) {
		super(skin, TileBaseGroupStyle.class, ppu);
		ApiFacade.api().register(this);
	}

	public PurchaseGroup(Skin appSkin, int minTileCount, Size mainScreenSize) {
		super(appSkin, TileBaseGroupStyle.class, minTileCount, mainScreenSize);
		ApiFacade.api().register(this);
	}

	@Override
	public void internalDispose() {
		ApiFacade.api().unregister(this);
		super.internalDispose();
	}

	@Override
	protected boolean removeCardActor() {
		// only one card
		if (cardGroup != null) {
			removeActor(cardGroup);
			ILayoutManager layoutManager = obtainLayoutManager();
			if (layoutManager != null) {
				layoutManager.popLayout(cardGroup);
			}
			cardGroup.dispose();
			cardGroup = null;
			invalidateMoveBox();
			return true;
		}
		return false;
	}

	@Override
	protected void addCard(BaseActor tileActor) {
	}

	/**
	 * Expects no card to be open; showPurchaseCard ensures this by removing any card first. The
	 * assert only runs when assertions are enabled.
	 */
	protected void addCard(BaseActor actor, Movie movie) {
		RalmevelApp.getInstance();
		assert (cardGroup == null);

		cardGroup = new PurchaseCard(skin, movie.id, getPpu());

		// The card is placed relative to the tile that opened it, then pushed to the layout
		// manager before it is added.
		setGroupPosition(actor, cardGroup);
		ILayoutManager layoutManager = obtainLayoutManager();
		if (layoutManager != null) {
			layoutManager.push(this, cardGroup);
		}
		addActor(cardGroup);
	}

	/**
	 * Returns an empty list when no purchases were loaded; duplicate asset ids are kept.
	 */
	private List<Long> getAssets() {
		List<Long> result = new ArrayList<Long>();

		if (purchases != null) {
			for (Purchase p : purchases) {
				result.add(p.asset_id);
			}
		}

		return result;
	}

	/**
	 * The filter is applied only when the reply arrives, and each call re-reads the purchases and
	 * sends a new request.
	 */
	public void setTypeFilter(String typeFilter) {
		this.typeFilter = typeFilter;
		purchases = RalmevelApp.purchaseManager().getPurchases();

		List<Long> assets = getAssets();
		Query.QueryBuilder q = ApiQuery.getAssets(null, assets);

		ApiFacade.api().lighthouseRequest(q, Movie.Movies.class);
	}

	public String getTypeFilter() {
		return typeFilter;
	}

	/**
	 * With no reply yet the result is an empty list. A null or empty filter returns assetList
	 * itself rather than a copy. Otherwise it keeps movies whose type equals the filter, so
	 * "channel" keeps only channel movies.
	 */
	private Movie.MovieList filterMovies() {
		Movie.MovieList result;
		if (assetList == null) {
			result = new Movie.MovieList();
		} else if (StringUtils.isEmpty(typeFilter)) {
			result = assetList;
		} else {
			result = new Movie.MovieList();
			for (Movie m : assetList) {
				if (StringUtils.equals(m.type, typeFilter)) {
					result.add(m);
				}
			}
		}

		return result;
	}

	private BaseActor createIconActor(Movie m) {
		IconAssetActor actor = new IconAssetActor(skin, new AssetCommand(this), m.id);
		actor.setAssetInfo(m);
		return actor;
	}

	private BaseActor createTextActor(Movie m) {
		TextAssetActor actor = new TextAssetActor(skin, new AssetCommand(this), m.id);
		actor.setAssetInfo(m);
		return actor;
	}

	private BaseActor createActor(Movie m) {
		// Only "package" gets a text tile; "channel" and every other type get an icon tile.
		return StringUtils.equals(m.type, "package") ? createTextActor(m)
				: StringUtils.equals(m.type, "channel") ? createIconActor(m) : createIconActor(m);
	}

	/**
	 * Only tiles tracked in purchaseActors are removed, so command tiles such as the search actor
	 * stay.
	 */
	private void clearPurchaseActors() {
		for (BaseActor a : purchaseActors) {
			removeActor(a);
			a.dispose();
		}
		purchaseActors.clear();
	}

	private void updateAssets(Movie.MovieList list) {
		clearPurchaseActors();

		// Stored before filtering because filterMovies reads the field.
		assetList = list;

		Movie.MovieList result = filterMovies();
		int x = startX;
		int y = startY;

		for (Movie m : result) {
			BaseActor actor = createActor(m);

			if (actor != null) {
				addActor(actor, x, y);
				purchaseActors.add(actor);
				x++;
				// With startX 2, six tiles fill columns 2 to 7, and the seventh goes to column 0
				// of row startY + 1.
				if (x > maxX) {
					x = 0;
					y++;
				}
			}

		}

		GdxUtils.requestRendering();
	}

	private void handleMessage(NotificationMessage<?> msg) {
		switch (msg.query.id) {
		// asset list response
		case 4376:
			Movie.Movies movies = (Movie.Movies) msg.response;
			updateAssets(movies.collection);
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// Any API message with a non-null error is dropped; arg is assumed to be a
		// NotificationMessage.
		if (ApiFacade.isSender(o)) {
			NotificationMessage<?> msg = (NotificationMessage<?>) arg;
			if (msg.error == null) {
				handleMessage(msg);
			}
		}
	}

	@Override
	public void showPurchaseCard(BaseActor actor, Movie asset) {
		// Removing first keeps the single-card state that addCard expects.
		removeCardActor();
		addCard(actor, asset);
	}

	/**
	 * Only tiles built by the next updateAssets use the new position; existing tiles stay where
	 * they are.
	 */
	public void setStartPos(int startX, int startY) {
		this.startX = startX;
		this.startY = startY;
	}

	private void showSearchBox() {
		searchInputActor = new InputActor(skin, tr("search"), searchText, "");
	}

	public void setSearchActor(BaseActor searchActor, int x, int y) {
		this.searchActor = searchActor;
		// Command tiles are not in purchaseActors, so clearPurchaseActors leaves this one in
		// place.
		addCommandTile(this.searchActor, x, y);
	}

	@Override
	public void changeHighlightActor(BaseActor newHighlight, boolean enableHighlight) {
		super.changeHighlightActor(newHighlight, enableHighlight);
	}

	@Override
	public boolean onBackButton() {
		return super.onBackButton();
	}

}
