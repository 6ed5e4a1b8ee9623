/*
 * Loads five reference lists (origins, categories, channels, showcases, genres), stores each in
 * the DataManager, and tracks their arrival in a bit mask. The mask lets it report progress and
 * completion to an InitRequestListener. prepare and prepareContent start a round: they reset the
 * mask and error flag, make a new request tag and send the five tagged queries. They also ask
 * other app managers to prepare, and those are not tracked. update accepts only notifications
 * carrying the current tag, so answers from an earlier round are ignored. reloadData sends one
 * query again within the current round.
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
import com.badlogic.gdx.utils.Disposable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.datamanager.DataManager;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.loader.Showcases;
import com.ralmevel.cloud.gui.quadtree.Showcase;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Класс производит загрузку информации которая обычно не меняется в течение работы приложения.
 */
public class InitRequestManager implements Observer, Disposable {
	private static final String TAG = InitRequestManager.class.getSimpleName();

	/**
	 * Each list owns a separate bit (1, 16, 256, 4096, 65536). LOADING_COMPLETE is their OR,
	 * 69905, and is reached once all five have answered, whether they succeeded or failed.
	 */
	private static final int CONTENT_SERVERS_LOADING = 1 << 4;
	private static final int SHOWCASE_LOADING = 1;
	private static final int CHANNELS_LOADING = 1 << 8;
	private static final int CATEGORIES_LOADING = 1 << 12;
	private static final int GENRES_LOADING = 1 << 16;
	private static final int LOADING_COMPLETE = CONTENT_SERVERS_LOADING | SHOWCASE_LOADING | CHANNELS_LOADING
			| CATEGORIES_LOADING | GENRES_LOADING;

	public interface InitRequestListener {
		void initData(int id);
		void initError(int id, Exception ex);
		void initCompleted(boolean error);  
	}
	
	/**
	 * No-op listener used in place of null, so the callbacks never need a null check.
	 */
	private static class DummyInitListener implements InitRequestListener {
		@Override
		public void initCompleted(boolean hasError) {
		}
		@Override
		public void initData(int id) {
		}
		@Override
		public void initError(int id, Exception ex) {
		}
	}
	private static final DummyInitListener DUMMY_INITIALIZER = new DummyInitListener();
	

	/**
	 * Read each time a query is built, so setAllowRetry must come before prepare or reloadData to
	 * take effect.
	 */
	private boolean allowRetry;
	private int loadingState = 0;
	/**
	 * Compared by identity in update; a fresh object per round makes answers from older rounds
	 * fail the check.
	 */
	private Object requestTag = new Object();
	/**
	 * Set on the first failure; prepare resets it for the new round.
	 */
	private boolean completionError = false;
	
	private final DataManager mDataManager;
	private final ApiFacade mApiInterface;
	private InitRequestListener mInitRequestListener;  
 
	public InitRequestManager(DataManager dataManager, ApiFacade apiInterface) {
		mDataManager = dataManager;
		mApiInterface = apiInterface;
		mInitRequestListener = DUMMY_INITIALIZER;
		mApiInterface.register(this);
	}
	
	@Override
	public void dispose() {
		mApiInterface.unregister(this);
	}

	/**
	 * Clears the list's bit so its next answer is stored again and counts toward completion, then
	 * sends the query again with the current round's tag. An unknown id only changes the listener.
	 * completionError is not reset here.
	 */
	public void reloadData(int id, InitRequestListener listener){
		setInitRequestListener(listener);
		
		switch (id) {
			case 4125: {
				if((this.loadingState & CATEGORIES_LOADING) != 0){
					// XOR is applied only when the bit is set, so it always clears it.
					this.loadingState ^= CATEGORIES_LOADING;
				}				
				prepareCategories();
				break;
			}
			case 4108: {
				if((this.loadingState & GENRES_LOADING) != 0){
					this.loadingState ^= GENRES_LOADING;
				}				
				prepareGenres();
				break;
			}
			case 4109: {
				if((this.loadingState & CHANNELS_LOADING) != 0){
					this.loadingState ^= CHANNELS_LOADING;
				}				
				prepareChannels();
				break;
			}
			case 4118: {
				if((this.loadingState & CONTENT_SERVERS_LOADING) != 0){
					this.loadingState ^= CONTENT_SERVERS_LOADING;
				}				
				prepareContentServers();
				break;
			}
			case 4112: {
				if((this.loadingState & SHOWCASE_LOADING) != 0){
					this.loadingState ^= SHOWCASE_LOADING;
				}				
				prepareShowcases();
				break;
			}
		}
		
	}	

	public void setInitRequestListener(InitRequestListener listener) {
		if (listener != null){
			this.mInitRequestListener = listener;
		}else{
			this.mInitRequestListener = DUMMY_INITIALIZER;
		}
	}
	
	public void prepare(InitRequestListener initRequestListener) {
		setInitRequestListener(initRequestListener);
		loadingState = 0;
		completionError = false;
		// The new tag is made before the queries are built, so they carry this round's tag.
		this.requestTag = new Object();
		prepareContentServers();
		prepareCategories();
		prepareChannels();
		prepareShowcases();
		prepareGenres();

		// These managers prepare silently with retry and without the tag, so they do not affect
		// loadingState or completion.
		prepareFavorites();
		prepareReminders();
		prepareRecords();
		prepareParentControl();
		preparePurchase();
	}

	/**
	 * Same round as prepare, but without reminders, parent control and purchases.
	 */
	public void prepareContent(InitRequestListener initRequestListener) {
		setInitRequestListener(initRequestListener);
		loadingState = 0;
		completionError = false;
		this.requestTag = new Object();
		prepareContentServers();
		prepareCategories();
		prepareChannels();
		prepareShowcases();
		prepareGenres();
		prepareFavorites();
		
		prepareRecords();
	}

	private void preparePurchase() {
		RalmevelApp.purchaseManager().prepare(true, true);
	}

	private void prepareParentControl() {
		RalmevelApp.parent().prepare(true, true);
	}

	private void prepareRecords() {
		RalmevelApp.records().prepare(true, true);
	}

	private void prepareReminders() {
		RalmevelApp.reminders().prepare(true, true);
	}

	private void prepareFavorites() {
		RalmevelApp.favorites().prepare(true, true);
	}

	private void prepareContentServers() {
		Query.QueryBuilder query = ApiQuery.getOriginList().allowRetry(allowRetry).tag(requestTag);
		mApiInterface.lighthouseRequest(query, Origin.Origins.class);
	}

	private void prepareShowcases() {
		Query.QueryBuilder query = ApiQuery.getShowcases().allowRetry(allowRetry).tag(requestTag);
		mApiInterface.lighthouseRequest(query, Showcases.class);
	}

	private void prepareChannels() {
		Query.QueryBuilder query = ApiQuery.getChannels().allowRetry(allowRetry).tag(requestTag);
		mApiInterface.lighthouseRequest(query, Channel.Channels.class);
	}

	private void prepareCategories() {
		Query.QueryBuilder query = ApiQuery.getCategories().allowRetry(allowRetry).tag(requestTag);
		mApiInterface.lighthouseRequest(query, Category.Categories.class);
	}

	private void prepareGenres() {
		Query.QueryBuilder query = ApiQuery.getGenres().allowRetry(allowRetry).tag(requestTag);
		mApiInterface.lighthouseRequest(query, Genre.Genres.class);
	}

	@Override
	public void update(Observable observable, Object obj) {
		NotificationMessage msg = (NotificationMessage) obj;
		// Identity check: only the five queries of the current round pass.
		if (msg.tag == this.requestTag) {
			switch (msg.query.id) {
				case 4125: {
					GdxUtils.log(TAG, "CATEGORIES: " + msg.successful);
					break;
				}
				
				case 4108: {
					GdxUtils.log(TAG, "GENRES: " + msg.successful);
					break;
				}
						
				case 4109: {
					GdxUtils.log(TAG, "CHANNELS: " + msg.successful);
					break;
				}
				
				case 4118: {
					GdxUtils.log(TAG, "ORIGIN: " + msg.successful);
					break;
				}
				
				case 4112: {
					GdxUtils.log(TAG, "SHOWCASE: " + msg.successful);
					break;
				}
			}
			
			if (msg.successful) {
				this.handleResponse(msg);
			} else {
				this.handleError(msg);
			}
		}
	}

	private void handleError(NotificationMessage msg) {
		switch (msg.query.id) {
			case 4125: {
				// A failed list still sets its bit, so one failure does not block completion.
				this.loadingState |= CATEGORIES_LOADING;
				break;
			}
			
			case 4108: {
				this.loadingState |= GENRES_LOADING;
				break;
			}
				
			case 4109: {
				this.loadingState |= CHANNELS_LOADING;
				break;
			}
			case 4118: {
				this.loadingState |= CONTENT_SERVERS_LOADING;
				break;
			}
			case 4112: {
				this.loadingState |= SHOWCASE_LOADING;
				break;
			}
		}
		
		// Reported even for ids outside the five; completionError then makes the final
		// initCompleted report true.
		mInitRequestListener.initError(msg.query.id, msg.error);
		this.completionError = true;
		if(this.loadingState == LOADING_COMPLETE){
			mInitRequestListener.initCompleted(this.completionError);
		}
	}
	
	private void handleResponse(NotificationMessage msg) {
		switch (msg.query.id) {
		case 4125: {
			// Only the first answer per bit is stored; a duplicate in the same round is not stored
			// again.
			if((this.loadingState & CATEGORIES_LOADING) == 0){
				this.loadingState |= CATEGORIES_LOADING;
				Category.CategoriesList categories = ((Category.Categories) msg.response).collection;
				mDataManager.setCategories(categories);
			}
				break;
			}
			
			case 4108: {
				if((this.loadingState & GENRES_LOADING) == 0){
					this.loadingState |= GENRES_LOADING;
					Genre.GenresList genres = ((Genre.Genres) msg.response).collection;
					mDataManager.setGenre(genres);
				}
				break;
			}
			case 4109: {
				if((this.loadingState & CHANNELS_LOADING) == 0){
					this.loadingState |= CHANNELS_LOADING;
					Channel.ChannelsList channels = ((Channel.Channels) msg.response).collection;
					// Sorted in place, so both stores receive the same ordered list.
					Collections.sort(channels);
					mDataManager.setChannels(channels);
					RalmevelApp.records().setChannelList(channels);
				}
				break;
			}
			case 4118: {
				if((this.loadingState & CONTENT_SERVERS_LOADING) == 0){
					this.loadingState |= CONTENT_SERVERS_LOADING;
					List<Origin> originList = ((Origin.Origins) msg.response).origins;
					mDataManager.setOriginsList(originList);
				}
				break;
			}
			
			case 4112: {
				if((this.loadingState & SHOWCASE_LOADING) == 0){
					this.loadingState |= SHOWCASE_LOADING;
					Showcase.ShowcaseList showcases = ((Showcases) msg.response).collection;
					mDataManager.setShowcasesList(showcases);
				}
				break;
			}
		}
		
		// Example: once categories, genres, channels and origins have arrived, the mask is 69904.
		// The showcase answer adds 1, reaching 69905, so initCompleted fires instead of initData.
		if(this.loadingState == LOADING_COMPLETE){
			mInitRequestListener.initCompleted(this.completionError);
		}else{
			mInitRequestListener.initData(msg.query.id);
		}		
	}
	

	public void unregister() {
		mApiInterface.unregister(this);
	}
	public void setAllowRetry(boolean allowRetry) {
		this.allowRetry = allowRetry;
	}
	public boolean isAllowRetry() {
		return allowRetry;
	}
}
