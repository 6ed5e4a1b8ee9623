/*
 * Showcase grid filled from the server. loadShowcase and loadBackground send a banner request and
 * keep the returned Query, and update routes each reply by comparing its query to those stored
 * references. update is called as an observer once the group has registered with the API facade. A
 * showcase reply places one actor per banner through the BannerFactory, then sends a second
 * request for info on the asset banners, whose reply is matched to asset actors by id. The group
 * is also the asset controller handed to the factory, and it keeps at most one PurchaseCard open
 * in cardActor.
 */
package com.ralmevel.cloud.gui.actor.command;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Banner;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.BaseGroup;
import com.ralmevel.cloud.gui.actor.command.asset.AssetActor;
import com.ralmevel.cloud.gui.actor.command.asset.IAssetController;
import com.ralmevel.cloud.gui.actor.command.translate.IBannerTranslate;
import com.ralmevel.cloud.gui.actor.command.ui.IUIController;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.purchase.PurchaseCard;
import com.ralmevel.cloud.gui.actor.tile.BaseShowcasesGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.quadtree.Showcase;
import com.ralmevel.cloud.gui.utils.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.apache.commons.lang3.StringUtils;

public class ServerShowcaseGroup extends BaseShowcasesGroup implements IAssetController {
    private static final String TAG = ServerShowcaseGroup.class.getSimpleName();

    private IUIController uiController;
    private IBannerTranslate translate;
    private BannerFactory factory;
    private Query showcaseQuery;
    private Query backgroundQuery;
    private PurchaseCard cardActor;

    public ServerShowcaseGroup(Showcase showcase, Skin skin, float ppu, IUIController uiController, IBannerTranslate translate) {
        super(showcase, skin, ppu);
        initializeServerShowcaseGroup(uiController, translate);
    }

    public ServerShowcaseGroup(Showcase showcase, Skin appSkin, int minTileCount, Size mainScreenSize, IUIController uiController, IBannerTranslate translate) {
        super(showcase, appSkin, minTileCount, mainScreenSize);
        initializeServerShowcaseGroup(uiController, translate);
    }

    /**
     * The registration here is undone in internalDispose. The factory receives this group as its
     * asset controller.
     */
    private void initializeServerShowcaseGroup(IUIController uiController, IBannerTranslate translate) {
        this.uiController = uiController;
        this.translate = translate;
        ApiFacade.api().register(this);
        factory = new BannerFactory(skin, uiController, this, translate, getPpu());
    }

    /**
     * Drops the card reference along with the children and clears any layout entries kept for this
     * group.
     */
    @Override
    public void clear() {
        super.clear();
        cardActor = null;
        ILayoutManager manager = obtainLayoutManager();
        if (manager != null) {
            manager.clearLayout(this);
        }
    }

    /**
     * Clearing first removes the old tiles. The stored query lets handleResponse recognise this
     * reply, so a reply to an earlier, replaced query is not built.
     */
    public void loadShowcase(Showcase showcase) {
        this.showcase = showcase;
        clear();
        Query.QueryBuilder queryBuilder = ApiQuery.getBannerShowcase(showcase.id);
        showcaseQuery = ApiFacade.api().lighthouseRequest(queryBuilder, Banner.BannerCollection.class);
    }

    /**
     * Uses the same request builder as loadShowcase but a separate query reference, so the reply
     * is routed to buildBackground. Existing tiles are kept.
     */
    public void loadBackground(Showcase showcase) {
        Query.QueryBuilder queryBuilder = ApiQuery.getBannerShowcase(showcase.id);
        backgroundQuery = ApiFacade.api().lighthouseRequest(queryBuilder, Banner.BannerCollection.class);
    }

    @Override
    public void update(Observable o, Object data) {
        // The data is assumed to be a NotificationMessage; failed replies go to handleError.
        NotificationMessage msg = (NotificationMessage) data;
        if (msg.successful) {
            handleResponse(msg);
        } else {
            handleError(msg);
        }
    }

    @Override
    public void internalDispose() {
        ApiFacade.api().unregister(this);
        super.internalDispose();
    }

    @Override
    protected void loadRegions(Rectangle rectangle) {
    }

    @Override
    public boolean onBackButton() {
        return super.onBackButton();
    }

    /**
     * Each banner supplies its own grid position and size. Banners of type home or back become the
     * start highlight, in list order, and a back banner also becomes the back button. After all
     * actors are placed, the group requests a redraw, asks for asset info and updates the z order.
     */
    private void buildShowcase(Banner.BannerList banners) {
        for (Banner banner : banners) {
            BaseActor actor = factory.createActor(banner);
            if (actor != null) {
                addActor(actor, banner.getX(), banner.getY(), banner.getWidth(), banner.getHeight());
                if (StringUtils.equals(banner.banner_type, "home")) {
                    setStartHighlightActor(actor);
                } else if (StringUtils.equals(banner.banner_type, "back")) {
                    setStartHighlightActor(actor);
                    setBackButton(actor);
                }
            }
        }
        GdxUtils.requestRendering();
        loadAssetsInfo(banners);
        updateZIndex();
    }

    /**
     * Collects the ids of asset banners in list order and sends a single request for all of them;
     * the reply arrives through update.
     */
    private void loadAssetsInfo(Banner.BannerList list) {
        List<Long> asset_ids = new ArrayList<Long>();
        for (Banner banner : list) {
            if (banner.isAsset()) {
                asset_ids.add(banner.assetId());
            }
        }
        Query.QueryBuilder queryBuilder = ApiQuery.getAssets(null, asset_ids);
        ApiFacade.api().lighthouseRequest(queryBuilder, Movie.Movies.class);
    }

    @Override
    protected void handleResponse(NotificationMessage msg) {
        // Each stored query is reset to null once handled, so a second reply for the same query is
        // not built again.
        switch (msg.query.id) {
            case 16384: {
                // banner showcase response
                Banner.BannerList banners = ((Banner.BannerCollection) msg.response).collection;
                if (msg.query == showcaseQuery) {
                    buildShowcase(banners);
                    showcaseQuery = null;
                } else if (msg.query == backgroundQuery) {
                    buildBackground(banners);
                    backgroundQuery = null;
                }
                break;
            }
            case 4376: {
                // assets info response
                Movie.MovieList movies = ((Movie.Movies) msg.response).collection;
                fillBanners(movies);
                break;
            }
        }
    }

    /**
     * Wraps the URL in a non-highlightable image actor with a shadow substrate and installs it as
     * the background tile at a fixed size.
     */
    private void setBackgroundUrl(String url, long urlTime) {
        LabelImageActor backgroundBannerActor = new LabelImageActor(RalmevelApp.getInstance().getAppSkin(),null,null,null);
        backgroundBannerActor.setImageUrl(url, urlTime);
        backgroundBannerActor.setSubstrate(RalmevelApp.getInstance().getShadowBigDrawable());
        backgroundBannerActor.setPosText(0.5f);
        backgroundBannerActor.setFrameHighlight(true);
        backgroundBannerActor.setHighlightable(false);
        backgroundBannerActor.setUseMargin(false);
        backgroundBannerActor.setUseFrameHighlight(false);
        setBackgroundTile(backgroundBannerActor, 1280, 720, true, false);
    }

    /**
     * Only the first banner is used. A null or empty list is logged, and a missing view or empty
     * URL leaves the background unchanged.
     */
    private void buildBackground(Banner.BannerList banners) {
        if (banners == null || banners.size() <= 0) {
            GdxUtils.error(TAG, "empty banner list");
        } else {
            Banner banner = banners.get(0);
            if (banner != null && banner.banner_view != null) {
                String url = banner.banner_view.url;
                if (!StringUtils.isEmpty(url)) {
                    setBackgroundUrl(url, 0);
                }
            }
        }
    }

    @Override
    protected boolean removeCardActor() {
        boolean removed = true;
        GdxUtils.log(TAG, "remove card actor: " + (cardActor != null));
        if (cardActor != null) {
            removeActor(cardActor);
            ILayoutManager manager = obtainLayoutManager();
            if (manager != null) {
                manager.popLayout(cardActor);
            }
            cardActor.dispose();
            cardActor = null;
            invalidateMoveBox();
        } else {
            removed = false;
        }
        return removed;
    }


    /**
     * Requires that no card is open, which showPurchaseCard ensures by removing any existing one
     * first; a null movie leaves no card. The card is positioned relative to the tile and pushed
     * to the layout manager, and the tile loses its highlight.
     */
    protected void addCard(BaseActor tileActor, Movie movie) {
        if (movie != null) {
            assert cardActor == null;
            cardActor = new PurchaseCard(skin, movie.id, getPpu());
            setGroupPosition(tileActor, cardActor);
            ILayoutManager layoutManager = obtainLayoutManager();
            if (layoutManager != null) {
                layoutManager.push(this, cardActor);
            }
            addActor(cardActor);
            tileActor.setHighlight(false);
        }
    }

    private void fillBanners(Movie.MovieList movies) {
        // The SnapshotArray begin and end pair keeps the iterated array stable if children change
        // during the loop, and end must run to release the snapshot. Actors whose asset id is not
        // in the reply keep their current info.
        SnapshotArray<Actor> actors = getChildren();
        Actor[] arrayActors = actors.begin();
        for (int i = 0; i < actors.size; i++) {
            Actor child = arrayActors[i];
            if (child instanceof AssetActor) {
                AssetActor actor = (AssetActor) child;
                Movie movie = movies.findById(actor.getAssetId());
                if (movie != null) {
                    actor.setAssetInfo(movie);
                }
            }
        }
        actors.end();
    }

    @Override
    public void showPurchaseCard(BaseActor actor, Movie asset) {
        GdxUtils.log(TAG, "removing card actor");
        removeCardActor();
        addCard(actor, asset);
    }

    @Override
    public void removeChildGroup(BaseGroup baseGroup) {
        if (baseGroup == cardActor) {
            cardActor = null;
        }
        super.removeChildGroup(baseGroup);
    }
}
