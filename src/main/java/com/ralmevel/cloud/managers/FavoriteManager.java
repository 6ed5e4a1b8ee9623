/*
 * Keeps the set of favourite asset ids in memory and notifies observers whenever it changes.
 * prepare loads the whole list from the server. The request methods send one change and remember
 * which asset each query is for, so the response can apply it locally. Local state therefore
 * changes only after a successful server answer.
 */
package com.ralmevel.cloud.managers;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.Result;
import com.galleza.ralmevel.api.query.Query;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FavoriteManager extends BaseManager {
	
	private static final String LOG_TAG = FavoriteManager.class.getSimpleName();

	private final Set<Long> mFavorites = Collections.synchronizedSet(new HashSet<Long>());
	/**
	 * Maps each sent add or remove query to its asset id; responses look it up by their query
	 * object.
	 */
	private final Map<Query, Long> mQueryMap = Collections.synchronizedMap(new HashMap<Query, Long>());
	
	public FavoriteManager(ApiFacade apiInterface) {
		super(apiInterface);
	}
	
	public boolean isFavorite(long id) {
		return mFavorites.contains(id);
	}
	
	public void addFavorite(long id) {
		// Notifies only on a real change, so a repeated id causes no extra notification.
		if (!mFavorites.contains(id)) {
			mFavorites.add(id);
			fireNotify();
		}
	}
	
	public void removeFavorite(long id) {
		if (mFavorites.contains(id)) {
			mFavorites.remove(id);
			fireNotify();
		}
	}
	
	public void requestAddFavorite(long asset_id) {
		Query.QueryBuilder query = ApiQuery.addFavorite(asset_id);
		Query q = mApi.lighthouseRequest(query, Result.class);
		mQueryMap.put(q, asset_id);
	}
	
	public void requestRemoveFavorite(long asset_id) {
		Query.QueryBuilder query = ApiQuery.removeFavorite(asset_id);
		Query q = mApi.lighthouseRequest(query, Result.class);
		mQueryMap.put(q, asset_id);
	}

	@Override
	public void prepare(boolean silent, boolean allowRetry) {
		Query.QueryBuilder query = ApiQuery.getLiteFavorite().silent(silent).allowRetry(allowRetry);
		mApi.lighthouseRequest(query, Asset.LiteFavorites.class);
	}

	@Override
	protected void handleResponse(NotificationMessage msg) {
		switch (msg.query.id) {
		case 4102: {
			// Null when the query did not come from this manager's request methods; checkTag stays
			// false, so every notification arrives here.
			Long asset_id = mQueryMap.get(msg.query);
			if (asset_id != null) {
				addFavorite(asset_id);
			}
			break;
		}
		
		case 4103: {
			Long asset_id = mQueryMap.get(msg.query);
			if (asset_id != null) {
				removeFavorite(asset_id);
			}
			break;
		}

		case 4116: {
			Asset.LiteFavorites favorites = (Asset.LiteFavorites) msg.response;
			// The list is the (new) subscriber's whole set: a former subscriber's ids go.
			boolean hadFavorites = !mFavorites.isEmpty();
			mFavorites.clear();
			for (Asset.LiteAsset asset : favorites.favorites) {
				this.addFavorite(asset.id);
			}
			if (hadFavorites) {
				fireNotify();
			}
			break;
		}
		
		default:
			break;
		}
	}

	@Override
	protected void handleError(NotificationMessage msg) {
	}
}
