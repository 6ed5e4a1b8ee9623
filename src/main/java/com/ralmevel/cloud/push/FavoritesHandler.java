/*
 * Push handler for favourite add/remove events. It maps the incoming key/value message onto the
 * private Parser and Payload classes through MapParser, then asks FavoriteManager to add or remove
 * payload.asset_id. Returning false, including after any exception, lets PushHandler pass the
 * message to the successor.
 */
package com.ralmevel.cloud.push;

import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.FavoriteManager;
import com.ralmevel.cloud.push.parser.MapParser;

import java.util.Map;

public class FavoritesHandler extends PushHandler {

    private static final String TAG = FavoritesHandler.class.getSimpleName();
    private static final String FAVORITE_ADD = "favorites.add";
    private static final String FAVORITE_REMOVE = "favorites.remove";

    private FavoriteManager mManager;

    public FavoritesHandler(PushHandler successor, FavoriteManager manager) {
        super(successor);
        this.mManager = manager;
    }

    @Override
    protected boolean parseMessage(Map<String, Object> object) {
        try {
            Parser parser = MapParser.createObject(object, Parser.class);
            // Matching uses contains, so any name holding either substring qualifies. Add is
            // tested first, so a name holding both is treated as an add.
            if (parser.name.contains(FAVORITE_ADD) ||
                parser.name.contains(FAVORITE_REMOVE)) {
                if (parser.name.contains(FAVORITE_ADD)) {
                    mManager.requestAddFavorite(parser.payload.asset_id);
                } else if (parser.name.contains(FAVORITE_REMOVE)) {
                    mManager.requestRemoveFavorite(parser.payload.asset_id);
                }
                return true;
            }
        } catch (Exception e) {
            // A null name or payload throws NullPointerException, which ends up here and makes the
            // method return false.
            GdxUtils.error(TAG, "parseMessage", e);
        }
        return false;
    }
    
    @SuppressWarnings("unused")
    private static class Parser {
        public String name;
        public Payload payload;
    }
    
    @SuppressWarnings("unused")
    private static class Payload {
        public long asset_id;
    }
}
