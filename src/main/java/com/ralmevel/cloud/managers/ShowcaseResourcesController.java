/*
 * Keeps a rotating list of banner image URLs for one showcase, fetched from the API. After init
 * registers it as an observer, createBackgroudUrlListByShowCase looks up the showcase by name and
 * requests its banners. The tagged reply is handled on the GDX thread, rebuilt into RotateItem
 * entries and announced to the update listener. getNextBackGroundUrl then hands out one image URL
 * per call, cycling through the list, and dispose unregisters the observer.
 */
package com.ralmevel.cloud.managers;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Banner;
import com.galleza.ralmevel.api.entity.Resource;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.common.RotatableLabelImageActor.RotateItem;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.quadtree.Showcase;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ShowcaseResourcesController implements Observer{
	private static final String LOG_TAG = ShowcaseResourcesController.class.getSimpleName();
	private List<RotateItem> ItemsList = new ArrayList<RotateItem>();
	RotateItem currentItem;
	int currentItemNum = 0;
	ShowcaseResourcesControllerUpdateListener updateListener;
    
	/**
	 * Used only by fakeInstance and leaves updateListener null.
	 */
	private ShowcaseResourcesController(){
		return;
	}
	
    public ShowcaseResourcesController(ShowcaseResourcesControllerUpdateListener _updateListener){
    	updateListener = _updateListener;
    }

	/**
	 * The returned subclass always answers null from getNextBackGroundUrl and never registers for
	 * API updates.
	 */
	public static ShowcaseResourcesController fakeInstance(){
		return new ShowcaseResourcesController(){
			@Override
			public String getNextBackGroundUrl() {
				return null;
			}
		};
	}

	public void init(){
		ApiFacade.api().register(this);
    }
	
	public void dispose(){
		ApiFacade.api().unregister(this);
	}

    /**
     * An unknown showcase name sends no request and leaves the current list as it is.
     */
    public void createBackgroudUrlListByShowCase(String showCaseName){
    	Showcase.ShowcaseList showcaseslist = RalmevelApp.getDataManager().getShowcasesList();
    	Showcase showcase = showcaseslist.getShowcase(showCaseName);
    	if (showcase != null){
	        Query.QueryBuilder query = ApiQuery.getBanners(showcase.id);
		    query.tag(this);
		    ApiFacade.api().lighthouseRequest(query, Banner.BannerCollection.class);
    	}        	
    }

    // update.
	@Override
	public void update(Observable o, Object arg) {
		final NotificationMessage msg = (NotificationMessage)arg;

        // Notifications without a query also pass this check, but handleResponse needs a tagged
        // query and handleError does nothing, so they change nothing.
        if (msg.query == null || (msg.query.tag == this)) {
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

    private void handleResponse(NotificationMessage msg) {
        if (msg.query != null && msg.query.tag == this) {
	        switch (msg.query.id) {
	        case 4121: // showcase banners
	        	Banner.BannerCollection collection = (Banner.BannerCollection) msg.response;
	        	updateBanners(collection);
	        	break;
	        }
        }
    }

	/**
	 * Returns the URL of the item that is current before the call and then advances through
	 * changeItem; while the list is empty it returns null.
	 */
	public String getNextBackGroundUrl() {
		if (currentItem == null){
			currentItem = (ItemsList.isEmpty()) ? null : ItemsList.get(0);
		}
		String result =  (currentItem != null) ? currentItem.imageSrc : null;
		changeItem();
		return result;
	}

	// updateBanners
    private void updateBanners(Banner.BannerCollection banersList){
    	// The list is rebuilt from scratch, and banners whose resource URL is null or empty are
    	// left out.
    	ItemsList.clear();
		for (Banner baner : banersList.collection){
			Resource imageResources = baner.getImageBanner();
			String imageUrl = RalmevelApp.getDataManager().getResourceURL(imageResources);
			if ((imageUrl != null) && !imageUrl.equals("") ){
				RotateItem newItem = new RotateItem(baner.banner_title, imageUrl, imageResources.last_update_time, 0);
				addRotateItem(newItem);
			}
		}
		// Rotation restarts at the first banner of the new list.
		currentItemNum = 0;
		currentItem = (ItemsList.isEmpty()) ? null : ItemsList.get(0);
		if (updateListener != null)
			updateListener.onShowcaseResourcesControllerUpdated();
    }

	public void addRotateItem(RotateItem newItem){
		ItemsList.add(newItem);
	}
	
    /**
     * currentItemNum wraps to 0 at the end, so it stays a valid index into the list; an empty list
     * leaves everything unchanged.
     */
    void changeItem(){
    	if (ItemsList.size() != 0){
    		currentItem = ItemsList.get(currentItemNum);
    		currentItemNum++;
    		if (currentItemNum >= ItemsList.size()){
    			currentItemNum = 0;
    		}
    	}
    }	

	// Listeners.
	public interface ShowcaseResourcesControllerUpdateListener{
		/**
		 * Called on the GDX thread after each banner reload, even when no banner was kept.
		 */
		public void onShowcaseResourcesControllerUpdated();
	}
	
}
