/*
 * Describes a catalog showcase with its labels, banner, bounding box and order, and ShowcasesList
 * lets callers find showcases by id or label. Lookups by id go through indexOf on a probe object
 * that carries only the id, so they depend on equals comparing ids.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @description Showcase is a list of available slices for catalog source
 *
 */
public class Showcase {
	
	public static final String START_SCREEN = "startscreen";
	public static final String CLOUD_PRODUCTS = "cloud.products";
	public static final String CLOUD_CHANNELS = "cloud.channels";
	public static final String CLOUD_PACKAGES = "cloud.packages";
	public static final String CLOUD_SERVICES = "cloud.services";
	
	public static class Showcases {
		public int result;
		public int version;
		public ShowcasesList collection;
	}
	
	public static class ShowcasesList extends ArrayList<Showcase> {

		/**
		 * Returns -1 when no showcase has the id, as indexOf does.
		 */
		public int getIndexById(long aId) {
			Showcase object = new Showcase();
			object.id = aId;
			
			return indexOf(object);
		}
		
		public ArrayList<String> getTitles() {
			ArrayList<String> result = new ArrayList<String>();
			for (Showcase s : this) {
				result.add(s.title);
			}
			return result;
		}
		
		/**
		 * Yields "unknown" rather than null when the id is absent.
		 */
		public String getTitleById(int aId) {
			int index = getIndexById(aId);
			return index >= 0 ? get(index).title : "unknown";
		}
		
		public Showcase getShowcaseById(long aId) {
			int index = getIndexById(aId);
			return index >= 0 ? get(index) : null;
		}
		
		/**
		 * Returns the id of the first showcase whose labels contain aLabel, or -1 if none do.
		 */
		public long getShowcaseIdByLabel(String aLabel) {
			for (Showcase s : this) {
				if (s.labels.contains(aLabel)) {
					return s.id;
				}
			}
			return -1;
		}
		
		/**
		 * Resolves label to id to showcase; a label miss gives -1, which yields null unless some
		 * showcase has id -1.
		 */
		public Showcase getShowcase(String aLabel) {
			return getShowcaseById(getShowcaseIdByLabel(aLabel));
		}
		
	}
	
	public static class BoundingBox {
		public int x0;
		public int y0;
		public int x1;
		public int y1;
	}
	
	public long id;

	public long asset_category_id;
	public Banner.BannerInfo banner;
	public int order;

	public boolean is_hidden;

	public List<String> labels;
	public boolean is_active;
	
	public BoundingBox bounding_box;
	
	public String generator;
	public String title;
	public int size;
	public String platform_id;
	
	@Override
	public boolean equals(Object o) {
        if (o instanceof Showcase) {
            Showcase object = (Showcase)o;
            return this.id == object.id;
        } else {
        	return super.equals(o);
        }
	}

}
