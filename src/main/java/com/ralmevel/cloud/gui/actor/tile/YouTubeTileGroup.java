/*
 * Fills a tile grid with a channel's playlist entries, page by page. setYouTubeParams stores the
 * id and kind, resets paging and calls onLoad. The first request fetches the channel info, and its
 * response triggers a request for playlist items using nextToken. Each page is appended to
 * savedItems, skipping ids already held, and is laid out into grid cells. Only items near the
 * highlighted position get pooled actors. Responses reach the group through the Observer callback,
 * which keeps only queries tagged with this group and handles them on the render thread. The
 * mIsLoading flag keeps at most one request open at a time.
 */
package com.ralmevel.cloud.gui.actor.tile;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.YouTubeItemActor;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.utils.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class YouTubeTileGroup extends CommandTileGroup implements Observer {
    /**
     * Seeds total in resetSearch; the channel-info response later replaces it.
     */
    private static final int RESULT_PER_REQUEST = 50;
    /**
     * Highest column index before wrapping; with startX 0 each row holds eight cells, columns 0 to
     * 7.
     */
    private static final int FIELD_WIDTH = 7;

    private int startY = 0;
    private int startX = 0;

    private boolean showOnlyVOD = false;
    private String YoutubeID = null;
    private String youtubeKind =  null;

    private boolean loadPlayLists = true;
    private Pool<YouTubeItemActor> visibleActors;

    private List<ChannelItem> savedPlayLists;

    /**
     * The empty string asks for the first page; null means no further page, which stops onLoad.
     */
    private String nextToken = "";
    private List<PlayListItem> savedItems;
    private List<YouTubeItemActor> youTubeItemActors;

    private int lastHighlightPosition = 0;
    private boolean mIsLoading;
    /**
     * Counts channel-info responses since the last resetSearch; needLoadedRegion uses it as its
     * row threshold.
     */
    private int offset;
    private int total;

    private int x;
    private int y;

    public YouTubeTileGroup(Skin skin, float ppu) {
        super(skin, TileBaseGroupStyle.class, ppu);
        // Actors start with no data and receive an item in drawItems; when they leave the visible
        // window they return here.
        visibleActors = new Pool<YouTubeItemActor>(128) {
            @Override
            protected YouTubeItemActor newObject() {
                return new YouTubeItemActor(YouTubeTileGroup.this.skin, null);
            }
        };

        savedItems = new ArrayList<PlayListItem>();
        youTubeItemActors = new ArrayList<YouTubeItemActor>();

        // Registration lets update() receive API notifications; internalDispose unregisters, so
        // the two must stay paired.
        ApiFacade.api().register(this);
        resetContent();
    }

    public YouTubeTileGroup(Skin appSkin, int minTileCount, Size mainScreenSize) {
        super(appSkin, TileBaseGroupStyle.class, minTileCount, mainScreenSize);
        visibleActors = new Pool<YouTubeItemActor>(128) {
            @Override
            protected YouTubeItemActor newObject() {
                return new YouTubeItemActor(YouTubeTileGroup.this.skin, null);
            }
        };

        savedItems = new ArrayList<PlayListItem>();
        youTubeItemActors = new ArrayList<YouTubeItemActor>();

        ApiFacade.api().register(this);
        resetContent();
    }

    public void setYouTubeParams(String _YoutubeID, String _YoutubeKind) {
        YoutubeID = _YoutubeID;
        youtubeKind = _YoutubeKind;

        getCommandTileBox();
        // Clears the loading flag and grid cursor so onLoad below is free to send a request.
        resetSearch();
        onLoad();
    }

    private void resetContent() {
        // Each collection is null-checked because the constructor calls this before savedPlayLists
        // is ever assigned.
        if (savedPlayLists != null)
            savedPlayLists.clear();
        if (savedItems != null)
            savedItems.clear();
        if (youTubeItemActors != null)
            youTubeItemActors.clear();
        if (visibleActors != null)
            visibleActors.clear();

        nextToken = "";
    }

    public void setShowOnlyVOD(boolean _onlyVOD) {
        this.showOnlyVOD = _onlyVOD;
    }

    @Override
    public void internalDispose() {
        resetContent();

        ApiFacade.api().unregister(this);
        super.internalDispose();
    }

    private void resetSearch() {
        offset = 0;
        total = RESULT_PER_REQUEST;

        y = startY;
        x = startX;

        clearTileActors();

        mIsLoading = false;
    }

    public void onLoad() {
        // Sends nothing while a request is open or after the last page.
        if (!mIsLoading && hasMoreResult()) {
            mIsLoading = true;
            // Once channel info has arrived, later pages go straight to the playlist request.
            if (savedPlayLists != null) {
                getPlaylistItem(savedPlayLists);
            } else {
                loadBackground();
            }
        }
    }

    public void needLoadedRegion(Rectangle cullingArea) {
        float cameraY = cullingArea.y + cullingArea.height;
        // With offset 0 the limit is negative, and with offset 1 it is 0; for example, ppu 100 and
        // interval 10 give -110 and then 0. Since offset only grows in the channel-info case,
        // nearly any culling area calls onLoad, which mIsLoading and nextToken then throttle.
        float limitY = (offset - 1) * (getPpu() + getInterval());

        if (cameraY >= limitY) {
            onLoad();
        }
    }

    @Override
    public void setCullingArea(Rectangle cullingArea) {
        super.setCullingArea(cullingArea);
        needLoadedRegion(cullingArea);

        // The loading check runs before the visible window is rebuilt.
        updateVisibleActors();
    }

    private void loadBackground() {
        Query.QueryBuilder query;

        // youtubeKind is dereferenced here, so setYouTubeParams must run before the first load;
        // any kind other than these two sends no request.
        if (youtubeKind.equals("youtube+user")) {
            query = ApiQuery.getYouTubeChannelInfoByUserName(YoutubeID);
            // The tag is what update() matches to accept the response for this group.
            query.tag(this);
            ApiFacade.api().lighthouseRequest(query, YouTubeChannelInfo.class);
        } else if (youtubeKind.equals("youtube+channel")) {
            query = ApiQuery.getYouTubeChannelInfoByID(YoutubeID);
            query.tag(this);
            ApiFacade.api().lighthouseRequest(query, YouTubeChannelInfo.class);
        }
    }

    private boolean hasMoreResult() {
        if (nextToken == null)
            return false;
        else
            return true;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void handleResponse(NotificationMessage msg) {
        if (msg.query == null)
            return;
        switch (msg.query.id) {
            // channel info response
            case 24577: {
                // Only the first channel-info response after construction is used; later ones are
                // ignored while savedPlayLists is set.
                if (savedPlayLists == null) {
                    mIsLoading = false;

                    YouTubeChannelInfo result = (YouTubeChannelInfo) msg.response;
                    total = result.pageInfo.totalResults;
                    // Processing continues even with zero results; with an empty items list,
                    // getPlaylistItem returns without a request.
                    if (total == 0) {
                        showNoResultPopup();
                    }
                    offset++;

                    List<ChannelItem> playLists = result.items;
                    savedPlayLists = playLists;

                    getPlaylistItem(playLists);
                }
            } break;
            // playlist item responses
            case 24578: {
                mIsLoading = false;

                try {
                    PlaylistItemListResponse result = (PlaylistItemListResponse) msg.response;

                    // A page carrying the token already held is skipped, so a repeated response is
                    // not appended twice. The last page usually has a null token, and
                    // "A".equals(null) is false, so that page is still applied and nextToken
                    // becomes null, which ends loading.
                    if (!nextToken.equals(result.nextPageToken)) {
                        nextToken = result.nextPageToken;

                        onDataRevieved(result.items);
                        updateVisibleActors();
                    }
                } catch (Exception e) {
                    // malformed response is ignored
                }
            } break;
            // Handled exactly like the playlist-item case above.
            case 24579: {
                mIsLoading = false;

                try {
                    PlaylistItemListResponse result = (PlaylistItemListResponse) msg.response;

                    if (!nextToken.equals(result.nextPageToken)) {
                        nextToken = result.nextPageToken;

                        onDataRevieved(result.items);
                        updateVisibleActors();
                    }
                } catch (Exception e) {
                    // malformed response is ignored
                }
            } break;
        }
    }

    /**
     * Uses only the first channel item, and passes nextToken so that "" fetches the first page and
     * a stored token fetches the following one.
     */
    private void getPlaylistItem(List<ChannelItem> playLists) {
        Query.QueryBuilder query;
        // With an empty list no request is made and mIsLoading keeps its current value.
        if (playLists.size() == 0) {
            return;
        }

        mIsLoading = true;

        ChannelItem channelItem = playLists.get(0);
        String updloadListID = channelItem.contentDetails.relatedPlaylists.uploads;

        // loadPlayLists picks between the channel's playlists and the items of its uploads list.
        if (loadPlayLists) {
            query = ApiQuery.getYouTubePlayListsByChannelID(channelItem.id, nextToken);
            query.tag(this);
            ApiFacade.api().lighthouseRequest(query, PlaylistItemListResponse.class);
        } else {
            query = ApiQuery.getYouTubePlayItemsByUploandsID(updloadListID, nextToken);
            query.tag(this);
            ApiFacade.api().lighthouseRequest(query, PlaylistItemListResponse.class);
        }
    }

    private void showNoResultPopup() {
        showPopupDialog();
    }

    private void onDataRevieved(List<PlayListItem> items) {

        for (PlayListItem checkingItem : items) {
            // indexOf compares by id; an item that has not been saved yet gets the index it will
            // take when added.
            if (checkingItem.snippet != null && checkingItem.snippet.position == 0)
                checkingItem.snippet.position = savedItems.contains(checkingItem)
                        ? savedItems.indexOf(checkingItem) : savedItems.size();
            // Items with the same id are saved once; two items with null ids also compare equal
            // under StringUtils.equals.
            if (!savedItems.contains(checkingItem) ) {
                savedItems.add(checkingItem);
            } else {
                RalmevelApp.getInstance().showPopup("error","alreaty exist", 1);
            }
        }

        // Grid cells are recomputed for the whole list each time a page arrives, not just for the
        // new items.
        updateItemsLogicalPositions();
    }

    private void updateVisibleActors() {
        // The window is exclusive on both ends: a highlight at position 60 keeps positions 11 to
        // 109. With no highlight (-1), it keeps positions -49 to 48, which means items 0 to 48.
        final int maxOffset = 50;

        lastHighlightPosition = getHighlightPosition();

        Array<PlayListItem> visibleItems = new Array<>();
        Array<PlayListItem> visibleItemsNotNeedUpdate = new Array<>();
        List<YouTubeItemActor> removedActors = new ArrayList<>();

        for(PlayListItem item: savedItems) {
            boolean visible = true;
            if (visible && item.snippet != null
                    && item.snippet.position > (lastHighlightPosition - maxOffset) && item.snippet.position < (lastHighlightPosition + maxOffset)) {
                visibleItems.add(item);
            }
        }

        for(YouTubeItemActor actor: youTubeItemActors) {
            // contains with identity false compares with equals, which for PlayListItem is by id.
            if (visibleItems.contains(actor.getData(), false)) {
                visibleItemsNotNeedUpdate.add(actor.getData());
            } else {
                removedActors.add(actor);
                actor.remove();
                visibleActors.free(actor);
            }
        }
        // Removal waits until after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException.
        youTubeItemActors.removeAll(removedActors);
        removedActors.clear();

        visibleItems.removeAll(visibleItemsNotNeedUpdate, false); // compared with equals()

        // At this point only items without an actor remain, so existing actors are not rebuilt.
        drawItems(visibleItems);
        restoreHighlight();
    }

    private void drawItems(Array<PlayListItem> itemsForDraw) {
        float timeOffSet = 0;

        // Each later actor starts its animation 0.01 after the previous one, so tiles appear in
        // sequence; items without a snippet get no actor.
        for (PlayListItem item : itemsForDraw) {
            boolean visible = true;
            if (visible) {
                if (item.snippet != null) {

                    YouTubeItemActor tileActor = visibleActors.obtain();
                    tileActor.setData(item);
                    tileActor.setTimeOffsetForAnimationStart(timeOffSet);
                    tileActor.postUpdate();

                    timeOffSet += 0.01f;

                    // Places the actor in the one-by-one cell computed by
                    // updateItemsLogicalPositions.
                    addActor(tileActor, item.x, item.y, 1, 1);
                    tileActor.setOnTriggeredListener(cardYouTubeActorTriggeredAction);
                    youTubeItemActors.add(tileActor);
                }
            }
        }

        GdxUtils.requestRendering();
    }

    private void restoreHighlight() {
        // Finds the rebuilt actor with the saved position and highlights it; if none matches, the
        // highlight is left as it is.
        if (lastHighlightPosition != -1) {
            for (YouTubeItemActor actor: youTubeItemActors) {
                if (actor.getData().snippet.position == lastHighlightPosition) {
                    setHighlightActor(actor);
                    return;
                }
            }
        }
    }

    /**
     * Returns the highlighted tile's position, -1 when the back button is highlighted, or the
     * previous value for any other case, including no highlight.
     */
    private int getHighlightPosition() {
        int position = -1;

        if (getHighlightActor() != null && getHighlightActor() instanceof YouTubeItemActor
                && ((YouTubeItemActor) getHighlightActor()).getData() != null) {
            YouTubeItemActor selectedActor = (YouTubeItemActor) getHighlightActor();
            position = selectedActor.getData().snippet.position;
        } else if (getHighlightActor() != null && getHighlightActor() == backButton) {
            position = -1;
        } else {
            // keep old values
            position = lastHighlightPosition;
        }

        return position;
    }

    /**
     * Lays items out row by row from the start cell and wraps after column FIELD_WIDTH; x advances
     * even for items without a snippet, which leaves their cell empty. For example, with start (0,
     * 0) and 20 items, rows 0 and 1 hold 16, items 16 to 19 sit in row 2, and the cursor ends at x
     * = 4, y = 2.
     */
    private void updateItemsLogicalPositions() {
        int maxX  = FIELD_WIDTH;

        this.y = startY;
        this.x = startX;

        for (PlayListItem item: savedItems) {
            if (item.snippet != null) {
                item.x = x;
                item.y = y;
            }

            x++;

            if (x > maxX) {
                y++;
                x = 0;
            }
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        final NotificationMessage msg = (NotificationMessage) data;

        if (msg.query == null || msg.query.tag == this) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (msg.successful) {
                        handleResponse(msg);
                    } else {
                        handleError(msg);
                    }
                }
            });
        }
    }

    private void handleError(NotificationMessage msg) {

    }

    /**
     * Takes effect the next time resetSearch or updateItemsLogicalPositions runs.
     */
    public void setStartPos(int _startX, int _startY) {
        startY = _startY;
        startX = _startX;
    }

    @Override
    protected void handleMoving(int keycode) {
        // y is the row of the next free grid cell, so in the 20-item example UP on a tile in row 1
        // requests the next page before the move is handled.
        if (highlightActor != null && keycode == Input.Keys.UP &&
                highlightActor._tileY == y - 1) {
            onLoad();
        }
        super.handleMoving(keycode);
    }

    private void showPopupDialog() {
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                RalmevelApp.getInstance().showPopup(tr("nothing_found_title"),
                        tr("nothing_found_text"), 3);
            }
        });
    }

    /**
     * One playlist entry as cast from a response; x and y hold its grid cell and stay -1 until it
     * is laid out.
     */
    public static class PlayListItem {

        public String etag;
        public String kind;
        public String id;
        public Snippet snippet;
        public ContentDetails contentDetails;

        int x = -1;
        int y = -1;

        @Override
        public boolean equals(Object obj) {
            // A non-PlayListItem argument falls back to identity equality; otherwise only the ids
            // are compared.
            boolean result = super.equals(obj);

            if (obj instanceof PlayListItem) {
                PlayListItem playListObject = (PlayListItem) obj;
                result = StringUtils.equals(id, playListObject.id);

            }

            return result;
        }
    }

    public static class PageInfo {
        public int totalResults;
        public int resultsPerPage;
    }

    public static class YouTubeChannelInfo {
        public List<ChannelItem> items = new ArrayList<ChannelItem>();

        public String kind;
        public String etag;
        public String nextPageToken;
        public String prevPageToken;
        public PageInfo pageInfo;
    }

    public static class ChannelItem {
        public String kind;
        public String etag;
        public String id;

        public ContentDetails contentDetails;
    }

    public static class ContentDetails {
        public int itemCount;
        public RelatedPlaylists relatedPlaylists;
    }

    public static class RelatedPlaylists {
        public String likes;
        public String uploads;
    }

    public static class PlaylistItemListResponse {
        public List<PlayListItem> items = new ArrayList<PlayListItem>();

        public String kind;
        public String etag;
        public String nextPageToken;
        public String prevPageToken;
        public PageInfo pageInfo;
    }

    public static class Snippet {
        public String publishedAt;
        public String channelId;
        public String title;
        public String description;
        public Thumbnails thumbnails;
        public String channelTitle;
        public String playlistId;
        /**
         * Serves as the key for both the visible window and highlight restore; a value of 0 is
         * replaced by the item's list index on arrival.
         */
        public int position;
        public ResourceId resourceId;
    }

    public static class ResourceId {
        public String kind;
        public String videoId;
    }

    public static class Thumbnails {
        public ImageInfo high;
        public ImageInfo maxres;
        public ImageInfo medium;
        public ImageInfo standard;
    }

    public static class ImageInfo {
        public int width;
        public int height;
        public String url;
    }

    @Override
    public boolean onBackButton() {
        // Moving the highlight to the back button makes getHighlightPosition return -1, so the
        // window recentres on items 0 to 48 before the base class handles back.
        highlightActor = backButton;
        setHighlightActor(highlightActor);
        updateVisibleActors();
        return super.onBackButton();
    }

    /**
     * Attached to every actor drawItems creates; triggering a tile makes that actor load its own
     * channel.
     */
    private ITriggerable.TriggerListener<BaseActor> cardYouTubeActorTriggeredAction = new ITriggerable.TriggerListener<BaseActor>() {
        @Override
        public void onTriggered(BaseActor sender) {
            YouTubeItemActor tileActor = (YouTubeItemActor) sender;

            tileActor.loadChannel();
        }
    };
}
