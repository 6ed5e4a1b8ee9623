/*
 * Shows a showcase as a grid of movie tiles that are fetched region by region as the camera moves.
 * Each culling-area change enlarges the visible rectangle, turns it into tile units, and asks the
 * showcase which regions are still missing. It requests each missing region through the API and
 * builds TileActors from the replies, which arrive through the Observer callback while the group
 * is registered between onStart and onStop. An optional background actor is kept among the command
 * actors and sits behind the tiles. Keyboard navigation treats it as a highlight target, and
 * selecting it centres the camera on the group.
 */
package com.ralmevel.cloud.gui.actor.tile;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Banner;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Tile;
import com.galleza.ralmevel.api.impl.errors.TokenMissingError;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.TileActor;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.interfaces.ICameraController;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.quadtree.Showcase;
import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.gui.utils.FloatBox;
import com.ralmevel.cloud.gui.utils.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BaseShowcasesGroup extends CommandTileGroup implements Observer {
    private static final String TAG = BaseShowcasesGroup.class.getSimpleName();
    /**
     * Query ids tag outgoing requests so that handleResponse can tell which request a reply
     * belongs to.
     */
    private static final int REGION_LOADER_ID = 139777;
    private static final int BACKGROUND_LOADER_ID = 209409;
    private static final int SLIDER_LOADER_ID = 209410;
    /**
     * Chooses between the inherited moveToActor and the background-aware one below. It starts true
     * and nothing here changes it.
     */
    private boolean allowMoveToBackground = true;
    protected BaseActor backgroundTile;
    //tmp rect used for calculation visible area rect
    protected Rectangle __setCullingAreaRect = new Rectangle();
    protected Showcase showcase;
    // Replaces the open card with a card for the triggered tile
    private ITriggerable.TriggerListener<BaseActor> triggeredListener = new ITriggerable.TriggerListener<BaseActor>() {
        @Override
        public void onTriggered(BaseActor sender) {
            if (sender instanceof TileActor) {
                removeCardActor();
                addCard((TileActor) sender);
            }
        }
    };

    public BaseShowcasesGroup(Showcase showcase, Skin skin, float ppu) {
        super(skin, TileBaseGroupStyle.class, ppu);
        this.showcase = showcase;
    }

    public BaseShowcasesGroup(Showcase showcase, Skin skin, int tileCount, Size _size) {
        // The parent receives twice the given tile count, so 10 becomes 20.
        super(skin, TileBaseGroupStyle.class, tileCount * 2, _size);
        this.showcase = showcase;
    }

    @Override
    public void onStart() {
        super.onStart();
        // From here on, API replies reach update(). onStop must unregister, otherwise replies
        // would keep arriving after the group stops.
        ApiFacade.api().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApiFacade.api().unregister(this);
    }

    @Override
    public void setCullingArea(Rectangle cullingArea) {
        // The parent gets the exact area, while tile loading uses a copy enlarged by one ppu on
        // every side.
        super.setCullingArea(cullingArea);
        // increase rect for loading tiles
        __setCullingAreaRect.set(cullingArea);
        float ppu = getPpu();
        // For example, with ppu 100, an area (0,0,800,600) becomes x=-100, y=-100, width 1000,
        // height 800.
        __setCullingAreaRect.height += 2 * ppu;
        __setCullingAreaRect.width += 2 * ppu;
        __setCullingAreaRect.x -= ppu;
        __setCullingAreaRect.y -= ppu;
        //load tiles for the enlarged area
        loadRegions(__setCullingAreaRect);

        if (backgroundTile != null) {
            moveBackgroundWithCamera(backgroundTile);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Data is cast without a check, so every notification from the API is expected to be a
        // NotificationMessage.
        NotificationMessage msg = (NotificationMessage) data;


        if (msg.successful) {
            handleResponse(msg);
        } else {
            handleError(msg);
        }
    }

    private void addTiles(List<Tile> tiles) {
        for (Tile t : tiles) {
            // Skips any tile whose origin lies in columns 0 to 7 and rows 0 to 3, and creates no
            // actor for it.
            if (t.x0 >= 0 && t.x0 < 8 && t.y0 >= 0 && t.y0 < 4) {
                continue;
            }
            Movie movie = new Movie(t);
            // Content that the app reports as blocked gets no actor.
            if (RalmevelApp.parent().isContentBlocked(movie)) {
                continue;
            }

            TileActor tileActor = new TileActor(skin, movie);
            tileActor.setOnTriggeredListener(triggeredListener);
            // Each tile occupies one cell at its integer origin, so x0 = 3.7 is placed at column
            // 3.
            addActor(tileActor, (int) t.x0, (int) t.y0, 1, 1);
        }
        // Z-order is refreshed once after the whole batch rather than once per tile.
        updateZIndex();
    }

    protected void loadRegions(Rectangle rectangle) {
        try {
            // Converts x, y, width and height into min and max corners. Dividing by ppu gives tile
            // units, so with ppu 100 the enlarged example area becomes (-1,-1) to (9,7).
            FloatBox pixelBox = new FloatBox(rectangle.x, rectangle.y, rectangle.width + rectangle.x, rectangle.height + rectangle.y);
            FloatBox tileBox = new FloatBox(pixelBox.minX / getPpu(), pixelBox.minY / getPpu(), pixelBox.maxX / getPpu(), pixelBox.maxY / getPpu());
            /**
             * retrieve box that we don't've shown yet
             */

            if (showcase != null) {
                // Only regions not yet marked loaded are expected here. Each one becomes its own
                // request.
                ArrayList<FloatBox> regions = showcase.getBoundedRegions(tileBox);
                for (FloatBox b : regions) {
                    // The region goes into the request path with its corners truncated to
                    // integers, in the form "minX,minY-maxX,maxY/".
                    ApiFacade.api().lighthouseRequest(
                            new Query.QueryBuilder().id(REGION_LOADER_ID)
                                    .url("https://discovery-api.example")
                                    .path("collection")
                                    .path("platform.showcase.tile")
                                    .path("query")
                                    .path("dimension").path("showcase_id").path("eq").path(showcase.id + "/")
                                    .path("dimension").path("coord").path("rect")
                                    .path((int) b.minX + "," + (int) b.minY + "-" + (int) b.maxX + "," + (int) b.maxY + "/"),
                            Tile.Tiles.class
                    );
                    // The region is marked as soon as its request is sent, before any reply
                    // arrives. Later culling changes therefore do not request it again, and only
                    // resetRegions makes it loadable again.
                    showcase.setLoaded(b);
                }
            }
        } catch (Exception e) {
            // A failure is logged and aborts the remaining regions of this call. Regions already
            // marked stay marked.
            GdxUtils.error(TAG, "error load showcase: ", e);
        }
    }

    protected void handleResponse(NotificationMessage msg) {
        // Only region replies are acted on. Any other query id, including the background banner
        // id, falls through to default and is ignored.
        switch (msg.query.id) {
            case REGION_LOADER_ID: {
                List<Tile> tiles = ((Tile.Tiles) msg.response).collection;
                addTiles(tiles);
                break;
            }
            default:
                break;
        }
    }

    protected void handleError(NotificationMessage msg) {
        if (msg.error != null) {
            // A missing token sends the user to the login screen. Every other error is ignored.
            if (msg.error instanceof TokenMissingError) {
                RalmevelApp.getInstance().showScreen(LoginScreen.class);
            }
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        return super.keyDown(keycode);
    }


    @Override
    protected void moveToActor(int newMinX, int newMinY, int newMaxX, int newMaxY, int cameraState, int keycode) {
        if (!allowMoveToBackground) {
            super.moveToActor(newMinX, newMinY, newMaxX, newMaxY, cameraState, keycode);
        } else {
            BaseActor newHighlight;

            // The lookup searches the target box, and a hit is accepted even when it is invisible,
            // provided it is the background tile.
            newHighlight = findActorByPos(newMinX, newMinY, newMaxX, newMaxY, false, true, keycode);
            if (newHighlight != null
                    && (newHighlight.isVisible() || newHighlight == backgroundTile)) {
                changeHighlightActor(newHighlight, true);
                ICameraController cameraController = obtainCameraController();
                if (cameraController != null) {
                    if (newHighlight == backgroundTile) {
                        // Highlighting the background centres the camera on the group, at half the
                        // screen width and height, with a 0.1f duration.
                        cameraController.moveCamera(this, cameraController.getScreenWidth() / 2f, cameraController.getScreenHeight() / 2f, 0.1f);
                    } else {
                        cameraController.moveCamera(newHighlight, 56);
                    }
                    moveBackgroundWithCamera(backgroundTile);
                }
            } else {
                onInvalidMoving(newHighlight, newMinX, newMaxX, newMinY, newMaxY);
            }
        }
    }


    @Override
    protected void handleMoving(int keycode) {
        // Moving down from the highlighted background is routed here only when the background can
        // take a highlight. Every other key and case uses the inherited navigation.
        if ((keycode == Keys.DPAD_DOWN) && (highlightActor == backgroundTile)
                && backgroundTile != null && backgroundTile.isHighlightable()) {
            // The target is the row just below the background's tile origin and spans its width.
            // For example, a background at tile (0,0) that is 8 wide searches the box (0,1) to
            // (8,2).
            int newMinY = highlightActor._tileY + 1;
            int newMaxY = highlightActor._tileY + 2;
            int newMinX = highlightActor._tileX;
            int newMaxX = highlightActor._tileX + highlightActor._tileWidth;
            moveToActor(newMinX, newMinY, newMaxX, newMaxY, 8, keycode);
        } else {
            super.handleMoving(keycode);
        }
    }

    @Override
    public void changeHighlightActor(BaseActor newHighlight, boolean enableHighlight) {
        super.changeHighlightActor(newHighlight, enableHighlight);
        // Any highlight change closes the open card, so a card never outlives the tile that opened
        // it.
        removeCardActor();
    }

    @Override
    public boolean onBackButton() {
        return super.onBackButton();
    }

    @Override
    public void clearTileActors() {
        super.clearTileActors();
        // Once the tiles are removed, the showcase regions are reset so that the next culling
        // change requests them again.
        showcase.resetRegions();
    }

    @Override
    public void moveCommandActorsToFront() {
    }

    @Override
    protected void moveCameraForActor(BaseActor newHighlight) {
        // The background is framed the same way as in moveToActor, centred on the group, and not
        // by the parent's per-actor camera move.
        if (newHighlight == backgroundTile) {
            ICameraController cameraController = obtainCameraController();
            cameraController.moveCamera(this, cameraController.getScreenWidth() / 2f, cameraController.getScreenHeight() / 2f, 0.1f);
        } else {
            super.moveCameraForActor(newHighlight);
        }
        moveBackgroundWithCamera(backgroundTile);
    }

    private void loadBackgroundBanner() {
        // Looks up the background showcase by its key and requests its banner collection under
        // BACKGROUND_LOADER_ID.
        Showcase showcaseBackground = RalmevelApp.getDataManager()
                .getShowcasesList()
                .getShowcase("cloud.startscreen.background");
        if (showcaseBackground != null) {
            Query.QueryBuilder queryBuilder = ApiQuery.getBannerShowcase(showcaseBackground.id);
            queryBuilder.id(BACKGROUND_LOADER_ID);
            ApiFacade.api().lighthouseRequest(queryBuilder, Banner.BannerCollection.class);
        }
    }

    private void loadSliderBanner() {
        //TODO: implement
    }

    @Override
    public boolean moveToStartPosition() {
        ICameraController cameraController = obtainCameraController();
        boolean moveCamera = false;
        // The start actor is highlighted only if a camera controller exists and its move reports
        // success. That same result is returned.
        if (startHighlightActor != null && cameraController != null && (moveCamera = cameraController.moveCamera(this, cameraController.getScreenWidth() / 2f, cameraController.getScreenHeight() / 2f, 0.1f))) {
            changeHighlightActor(startHighlightActor, true);
            if (backgroundTile != null) {
                moveBackgroundWithCamera(backgroundTile);
                if (backgroundTile instanceof LabelImageActor) {
                    ((LabelImageActor) backgroundTile).setShowLabels(true);
                }
            }
        }

        return moveCamera;
    }

    public void hide() {
    }

    public void show() {
        //update showcase, get bounds of new camera
        Camera camera = getRalmevelStage().getCamera();
        float viewportWidth = camera.viewportWidth;
        float viewportHeight = camera.viewportHeight;
        // Builds the camera's current view rectangle around its position, without the culling
        // enlargement, and loads any regions missing from it.
        Rectangle rectangle = new Rectangle(camera.position.x - viewportWidth / 2, camera.position.y - viewportHeight / 2,
                viewportWidth, viewportHeight);
        loadRegions(rectangle);
    }

    public BaseActor getBackgroundTile() {
        return backgroundTile;
    }

    private void resizeBackgroundTile(final BaseActor backgroundTile, final float width, final float height) {
        ICameraController cameraController = obtainCameraController();
        float screenWidth = cameraController.getScreenWidth();
        float screenHeight = cameraController.getScreenHeight();
        //scale ratios against the screen size, divide all sizes by the smaller one

        float mx = width / screenWidth;
        // The background is scaled by the smaller of the two size-to-screen ratios, so one side
        // matches the screen and the other covers it. For example, 1920x1200 on a 1280x720 screen
        // gives mx=1.5 and my≈1.667, so c=1.5 and the size becomes 1280x800.
        float my = height / screenHeight;

        float c = Math.min(mx, my);

        backgroundTile.setSize(width / c, height / c);
    }

    public void setBackgroundTile(final BaseActor backgroundTile, final float width, final float height, boolean allowResize, boolean useMargin) {
        this.backgroundTile = backgroundTile;
        this.backgroundTile.setPosition(0, 0);
        if (allowResize) {
            resizeBackgroundTile(backgroundTile, width, height);
        } else {
            backgroundTile.setSize(width, height);
        }
        // Registering the background as a command actor means clearRegularItems puts it back after
        // clearing, and duplicate calls add it only once.
        if (commandActors.indexOf(backgroundTile, true) == -1) {
            commandActors.add(backgroundTile);
        }
        addActor(backgroundTile);
        // Tile coordinates are updated from the pixel size set above, and then the background is
        // pushed behind all other children.
        updateTileCoords(backgroundTile, false);
        backgroundTile.toBack();
    }

    public void moveBackgroundWithCamera(BaseActor actor) {
    }

    public void clearResource() {
        try {
            SnapshotArray<Actor> children = getChildren();
            // The loop runs on the begin() snapshot, and end() releases it. TileActor children
            // free their resources but stay in the group.
            final Actor[] actors = children.begin();
            for (int i = 0, n = children.size; i < n; i++) {
                Actor actor = actors[i];
                if (actor instanceof TileActor) {
                    ((TileActor) actor).clearResource();
                }
            }
            children.end();
            if (showcase != null) {
                // Regions are reset so the freed tiles will be requested again.
                showcase.resetRegions();
            }
        } catch (Exception e) {
            GdxUtils.error(TAG, "error clear resource", e);
        }
    }
}
