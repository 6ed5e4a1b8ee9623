package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every lookup treats a null resource list as empty and checks entries in list order.
 */
public class ResourceHaving {
	public long id;
	public List<Resource> resources;
	public long er_nagra_content_id;
	
	/**
	 * Returns {@link List} with {@link Resource}s by category passed in parameter
	 * @param category Category of resources to be collected
	 * @return List with found Resources
	 */
	public List<Resource> getResourcesByCategory(String category) {
		List<Resource> result = new ArrayList<Resource>();
		if (resources != null) {
			for (Resource r : resources) {
				if (r.category != null && r.category.equals(category)) {
					result.add(r);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns {@link Resource} by category passed in parameter
	 * @param category of resource to be requested
	 * @return Resource found, null if not found
	 */
	public Resource getResourceByCategory(String category) {
		if (resources != null) {
			for (Resource r : resources) {
				if (r.category != null && r.category.equals(category)) {
					return r;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first resource whose type matches exactly; a missing type stops the search even
	 * if a match follows.
	 */
	public Resource getResourceByType(String aType) {
		if (resources != null) {
			for (Resource r : resources) {
				// a resource without type ends the search
				if (r.type == null) {
					return null;
				}
				if (r.type.equals(aType)) {
					return r;
				}
			}
		}
		return null;
	}
	
	public Resource getTilePictureResource() {
		if (resources != null) {
			Resource cached = null;
			for (Resource r : resources) {
				if (r.category == null) {
					continue;
				}
				
				// The first entry in any of these four categories wins, so list order decides
				// between a tile and a poster.
				if (r.category.equals("tile") || r.category.equals("tile_blueprint") || r.category.equals("poster") || r.category.equals("poster_blueprint")) 
				{
					cached = r;
					break;
				}
			}
			
			return cached;
		}
		
		return null;
	}
	
	public Resource getStreamResource() {
		if (resources != null) {
			for (Resource r : resources) {
				// As in getResourceByType, an untyped entry ends the scan, so streams listed after
				// it are never returned.
				if (r.type == null) {
					break;
				}
				// A resource with no category counts as HLS here.
				if ((r.category == null || r.category.equals("hls")) && r.type.equals("stream")) 
				{
					return r;
				}
			}
		}
		
		return null;
	}
	
	public Resource getTrailerResource() {
		if (resources != null) {
			for (Resource r : resources ) {
				if (r.category == null) {
					continue;
				}
				
				if (r.category.equals("trailer")) {
					if (r.type != null && r.type.equals("stream")) {
						return r;
					}
				}
			}
		}
		return null;
	}

	/** Gets StreamResource including DASH if a last one exists */
	public Resource getStreamResource(boolean afHasDashSupport) {
		
		// DASH is tried only when supported; with no DASH stream this falls back to the same HLS
		// rule as getStreamResource().
		if (afHasDashSupport) {
			Resource res = getStreamResourceDash();
			if (res != null) {
				return res;
			}
		}
		
		if (resources != null) {
			for (Resource r : resources) {
				if (r.type == null) {
					break;
				}
				if ((r.category == null || r.category.equals("hls")) && r.type.equals("stream")) 
				{
					return r;
				}
			}
		}
		
		return null;
	}
	
	public Resource getStreamResourceDash() {
		if (resources != null) {
			for (Resource r : resources) {
				// Unlike the HLS lookup, entries missing type or stream_type are skipped rather
				// than ending the scan.
				if (r.type == null || r.stream_type == null) {
					continue;
				}
				
				if ((r.stream_type.equals("dash_live") || r.stream_type.equals("dash")) &&  r.type.equals("stream")) {
					return r;
				}
			}
		}
		
		return null;
	}

}
