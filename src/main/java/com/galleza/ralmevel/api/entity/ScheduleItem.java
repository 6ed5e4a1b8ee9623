/*
 * Models one EPG item with its channel and program, plus wrappers for a versioned collection, a
 * single item and an item list, each with a result code. Equality compares only id, which defaults
 * to -1.
 */
package com.galleza.ralmevel.api.entity;

import java.util.List;

/**
 * EPG program
 */
public class ScheduleItem {
	
	public static class ScheduleCollection extends Version {
		public List<ScheduleItem> collection;
	}
	
	public static class ScheduleItemResult {
	    public long result;
	    public ScheduleItem schedule_item;
	}
	
	public static class ScheduleItemsResult {
	    public long result;
	    public List<ScheduleItem> schedule_items;
	}
	
	public long id = -1;
	public long channel_id = -1;
	public String country;
	public String description;
	public long duration;
	public boolean is_catchup_available;
	public Program program;
	public long start;
	public String title;
	public Channel channel;
	public int year;
	
	/**
	 * For series under aIsNexx, returns the title, a blank line, then the description, or else the
	 * program description, or else an empty string.
	 */
	public String getDesc(boolean aIsNexx, String aLocale) {
		if (aIsNexx) {
			// for series the title is put before the description
			if (program != null && program.is_series) {
				return title + "\n\n" + (description != null ? description
						: program.description != null ? program.description : "");
			} else {
				return description;
			}
		} else {
			return description;
		}
	}
	
	/**
	 * For series under aIsNexx, the program title replaces the item title.
	 */
	public String getTitle(boolean aIsNexx, String aLocale) {
		if (aIsNexx && program != null && program.is_series) {
			return program.title;
		} else {
			return title;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ScheduleItem) {
			return this.id == ((ScheduleItem)o).id;
		} else {
			return super.equals(o);
		}
	}

}
