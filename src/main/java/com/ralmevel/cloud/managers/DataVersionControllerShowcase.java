/*
 * Version poller that sends its requests through lighthouseRequest instead of
 * lighthouseRequestSilent. Tagging, scheduling and comparison are inherited.
 */
package com.ralmevel.cloud.managers;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.query.Query;

public class DataVersionControllerShowcase extends DataVersionController {

	public DataVersionControllerShowcase(DataVersionListener listener, long updateTimeMilisec) {
		super(listener, updateTimeMilisec);
	}
	
	@Override
	public void loadAssetVersion() {
		 Query.QueryBuilder queryBuilder = ApiQuery.getAssetVersion();
    	 // The tag must be this controller, or the inherited update drops the response.
    	 queryBuilder.tag(this);
         ApiFacade.api().lighthouseRequest(queryBuilder, AssetVersion.class);    
	}

}
