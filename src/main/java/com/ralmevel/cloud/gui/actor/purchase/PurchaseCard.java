/*
 * Shows one asset as a card: an info panel with its title, description, first offer and type icon,
 * plus a button that reflects the user's purchase of asset_id. The constructor registers with the
 * API and the purchase manager, builds both actors, then requests the movie info. The reply comes
 * back through update, and loadMovies hands its first movie to initData. Clicks subscribe or
 * unsubscribe through the purchase manager, manager notifications redraw the button, and
 * internalDispose undoes both registrations.
 */
package com.ralmevel.cloud.gui.actor.purchase;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Offer;
import com.galleza.ralmevel.api.entity.Purchase;
import com.galleza.ralmevel.api.entity.Translate;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.PurchaseManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class PurchaseCard extends TileBaseGroup implements Observer {

	private final static String TAG = PurchaseCard.class.getSimpleName();

	private Movie movie;

	private PurchaseInfoActor infoActor = null;

	private MenuActor buyActor = null;

	private long asset_id;

	public PurchaseCard(Skin skin, long asset_id, float ppu) {
		super(skin, TileBaseGroupStyle.class, ppu);
		// Both registrations come before requestAssetInfo, so the card is already listening when
		// the reply is delivered.
		RalmevelApp.api().register(this);
		RalmevelApp.purchaseManager().addObserver(this);
		// Must be set before initializeCard, because updateBuyActor looks the purchase up by
		// asset_id.
		this.asset_id = asset_id;
		initializeCard();
		requestAssetInfo(asset_id);
	}

	private void initializeCard() {
		infoActor = new PurchaseInfoActor(skin, null);
		infoActor.setEnableScrollHighlight(true);
		// Added with 0, 0, 3, 1, which leaves tile 3, 0 for the button that updateBuyActor adds.
		addActor(infoActor, 0, 0, 3, 1);
		setStartHighlightActor(infoActor);

		updateBox();
		updateBuyActor();
	}

	/**
	 * Does nothing until initData has stored the movie, and only if that movie has a subscription
	 * offer; a purchased movie is unsubscribed, any other one subscribed.
	 */
	private void togglePurchase() {
		PurchaseManager purchases = RalmevelApp.purchaseManager();

		if (movie != null && movie.subscriptionOffer() != null) {
			boolean isPurchased = purchases.isPurchase(movie);
			if (isPurchased) {
				purchases.unsubscribe(movie);
			} else {
				purchases.subscribe(movie);
			}
		}

		updateBuyActor();
	}

	/**
	 * No record gives buy, an active record gives disable and a finished one gives enable. Any
	 * other state is logged and leaves icon null, so the button is neither created nor changed.
	 * The button is created on the first call with a known state; later calls only swap its text
	 * and icon.
	 */
	private void updateBuyActor() {
		PurchaseManager manager = RalmevelApp.purchaseManager();

		Purchase purchase = manager.getPurchase(asset_id);

		Drawable icon = null;
		String title = null;
		if (purchase == null) {
			icon = getDrawableRegion("interface", "kupit");
			title = tr("buy");
		} else if (purchase.isActive()) {
			icon = getDrawableRegion("interface", "otkluchit");
			title = tr("disable");
		} else if (purchase.isFinished()) {
			icon = getDrawableRegion("interface", "vkluchit");
			title = tr("enable");
		} else {
			GdxUtils.error(TAG, "unknown state for purchase: " + purchase.state);
		}

		if (icon != null) {
			if (buyActor == null) {
				buyActor = new MenuActor(title, icon, skin);
				addActor(buyActor, 3, 0);
				buyActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {

					@Override
					public void onMenuActorClicked(MenuActor actor) {
						togglePurchase();
					}
				});
			} else {
				buyActor.setText(title);
				buyActor.setIcon(icon);
			}
		}

		GdxUtils.requestRendering();

	}

	@Override
	public void update(Observable o, Object data) {
		if (o == RalmevelApp.purchaseManager()) {
			updateBuyActor();
		} else if (ApiFacade.isSender(o) && data instanceof NotificationMessage) {
			NotificationMessage msg = (NotificationMessage) data;
			if (msg.successful) {
				handleResponse(msg);
			} else {
				handleError(msg);
			}
		}
	}

	private void handleError(NotificationMessage msg) {
	}

	public void requestAssetInfo(long id) {
		Query.QueryBuilder query = ApiQuery.getMovieInfo(id);
		ApiFacade.api().lighthouseRequest(query, Movie.Movies.class);
	}

	private void handleResponse(NotificationMessage msg) {
		switch (msg.query.id) {
		// movie info response
		case 4120:
			loadMovies((Movie.Movies) msg.response);
			break;
		default:
			break;
		}

	}

	private void loadMovies(Movie.Movies response) {
		List<Movie> movies = response.collection;
		// An empty collection leaves the card as built; if there are several movies, only the
		// first is shown.
		if (movies.size() > 0) {
			initData(movies.get(0));
		}
	}

	private void initData(final Movie movie) {

		// Stored at once so togglePurchase can use it, while all actor changes are posted to run
		// later.
		this.movie = movie;

		GdxUtils.postRunnable(new Runnable() {

			@Override
			public void run() {
				Translate translate = movie.getTranslate(LF.l());
				infoActor.setTitle(translate.title);
				infoActor.setText(translate.description);

				if (movie.offers != null && movie.offers.size() > 0) {
					Offer offer = movie.offers.get(0);
					// For example, price 199 and duration 30 show as "199/30".
					String price = offer.price() + "/" + offer.duration();
					infoActor.setTime(price);
				}

				Drawable typeDrawable = null;
				if (StringUtils.equals("channel", movie.type)) {
					typeDrawable = getDrawableRegion("interface", "kanali_small");
				} else if (StringUtils.equals("package", movie.type)) {
					typeDrawable = getDrawableRegion("interface", "paketi_small");
				} else if (StringUtils.equals("service", movie.type)) {
					typeDrawable = getDrawableRegion("interface", "servisi_small");
				}
				// An unrecognized type leaves typeDrawable null, which clears the icon.
				infoActor.setLeftDrawable(typeDrawable);

			}
		});

	}

	@Override
	public void internalDispose() {
		RalmevelApp.api().unregister(this);
		RalmevelApp.purchaseManager().deleteObserver(this);
		super.internalDispose();
	}

}
