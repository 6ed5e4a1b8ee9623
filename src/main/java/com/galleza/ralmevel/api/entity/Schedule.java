/*
 * Models one EPG entry whose start and duration are in seconds, together with the Schedules
 * wrapper that carries a result code, a version and an array of entries. Equality is decided by id
 * alone.
 */
package com.galleza.ralmevel.api.entity;

/**
 * @description EPG entity
 */
public class Schedule {
	
	public static class Schedules {
		public int result;
		public int version;
		public Schedule[] collection;
	}
	
	public int age_rating;
	public String description;
	public String title;
	public int start; // in seconds!
	public int duration; // in seconds!
	public String episode_title; // for series
	public Program program;
	
	private long channel_id = -1;
	public long getChannelID() {
		return channel_id;
	}
	
	private long id = -1;
	public long getID() {
		return id;
	}
	
	/**
	 * When aIsNexx is set and the program is a series, puts the title and a blank line before the
	 * description, falling back to the program description and then to an empty string.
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
	
	public String getTitle(boolean aIsNexx, String aLocale) {
		if (aIsNexx && program != null && program.is_series) {
			return program.title;
		} else {
			return title;
		}
	}

	public boolean is_catchup_available = false;
	public long getFinishTime() {
		return start + duration;
	}
	/**
	 * Both bounds are exclusive: with start 100 and duration 60, 100 and 160 give false while 130
	 * gives true.
	 */
	public boolean isDuringThisTime(long aSec) {
		return start < aSec && aSec < start + duration;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Schedule) {
			return this.id == ((Schedule)o).id;
		} else {
			return super.equals(o);
		}
	}
}
