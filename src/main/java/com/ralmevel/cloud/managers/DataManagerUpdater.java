/*
 * Fetches reference lists (origins, showcases, channels, categories, genres), writes each result
 * into the DataManager, then tells a listener. The prepare methods only send requests; results
 * arrive later through update, which works because the constructor registers this object. Queries
 * are sent untagged and update does not check tags, so any successful notification with a handled
 * id is applied, whoever sent the query.
 */
package com.ralmevel.cloud.managers;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Category;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Genre;
import com.galleza.ralmevel.api.entity.Origin;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.datamanager.DataManager;
import com.ralmevel.cloud.gui.loader.Showcases;
import com.ralmevel.cloud.gui.quadtree.Showcase;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DataManagerUpdater implements Observer {
	public interface DataManagerUpdateListener {
		public void onDataManagerUpdated();
	}
	
	private DataManager mDataManager;
	private ApiFacade mApiInterface;
	private DataManagerUpdateListener listener;

	public DataManagerUpdater(DataManager dataManager, ApiFacade apiInterface, DataManagerUpdateListener listener) {
		this.mDataManager = dataManager;
		this.mApiInterface = apiInterface;
		this.listener = listener;
		this.mApiInterface.register(this);
	}
	
	/**
	 * Null is allowed, but then handleResponse stores nothing and reports nothing, because its
	 * whole body runs only when a listener is set.
	 */
	public void setListener(DataManagerUpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public void update(Observable observable, Object obj) {
		NotificationMessage msg = (NotificationMessage) obj;
		if (msg.successful) {
			this.handleResponse(msg);
		} else {
			this.handleError(msg);
		}
	}
	
	private void handleError(NotificationMessage msg) {
	}
	
	/**
	 * Chooses by query id and casts the response to the class its prepare method requested. An id
	 * outside the five handled ones is ignored and does not wake the listener.
	 */
	private void handleResponse(NotificationMessage msg) {
		if (listener != null) {
			switch (msg.query.id) {
			case 4118: {
				List<Origin> originList = ((Origin.Origins) msg.response).origins;
				mDataManager.setOriginsList(originList);
				break;
			}

			case 4112: {
				Showcase.ShowcaseList showcases = ((Showcases) msg.response).collection;
				mDataManager.setShowcasesList(showcases);
				break;
			}

			case 4109: {
				Channel.ChannelsList channels = ((Channel.Channels) msg.response).collection;
				// Sorts in place, so the DataManager and the records manager receive the same
				// ordered list.
				Collections.sort(channels);
				mDataManager.setChannels(channels);
				RalmevelApp.records().setChannelList(channels);
				break;
			}

			case 4125: {
				Category.CategoriesList categories = ((Category.Categories) msg.response).collection;
				mDataManager.setCategories(categories);
				break;
			}

			case 4108: {
				Genre.GenresList genres = ((Genre.Genres) msg.response).collection;
				mDataManager.setGenre(genres);
			}
				break;
			}
			
			// A second pass over the id, so the listener is called only after the data is stored,
			// once per handled response.
			switch (msg.query.id) {
			case 4108:
			case 4109:
			case 4112:
			case 4118:
			case 4125: {
				if (listener != null) {
					listener.onDataManagerUpdated();
				}
			}
		}
	}
	}

	public void prepareContentServers() {
		Query.QueryBuilder query = ApiQuery.getOriginList();
		mApiInterface.lighthouseRequest(query, Origin.Origins.class);
	}

	public void prepareShowcases() {
		Query.QueryBuilder query = ApiQuery.getShowcases();
		mApiInterface.lighthouseRequest(query, Showcases.class);
	}

	public void prepareChannels() {
		Query.QueryBuilder query = ApiQuery.getChannels();
		mApiInterface.lighthouseRequest(query, Channel.Channels.class);
	}

	public void prepareCategories() {
		Query.QueryBuilder query = ApiQuery.getCategories();
		mApiInterface.lighthouseRequest(query, Category.Categories.class);
	}

	public void prepareGenres() {
		Query.QueryBuilder query = ApiQuery.getGenres();
		mApiInterface.lighthouseRequest(query, Genre.Genres.class);
	}
}
