/*
 * Turns a genre's external id into the name of an icon in the "interface" drawable set. The id is
 * split on ':', and its last segment is lowercased and checked against a fixed list. A match is
 * prefixed with "genres_", so "x:Drama" yields "genres_drama". Empty ids and unknown genres yield
 * null, and no icon is looked up for them.
 */
package com.ralmevel.cloud.gui.utils;

import com.galleza.ralmevel.api.entity.Genre;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class GenresDrawableMapper {
	/**
	 * Shared instance; the class holds no per-instance state.
	 */
	public static final GenresDrawableMapper instance = new GenresDrawableMapper();
	
	private static final String GENRE_FILE_PREFIX = "genres_";
	/**
	 * Matching is exact against these entries after lowercasing, so an id's last segment must be
	 * spelled exactly as listed here.
	 */
	private static final String[] GENRE_NAMES = new String[] {
		"action",
		"adult",
		"adventure",
		"comedy",
		"crime",
		"documentary",
		"drama",
		"entertainment",
		"family",
		"history",
		"horror",
		"kids",
		"knoledge",
		"movie",
		"music",
		"national",
		"news",
		"scifi",
		"short",
		"sport",
		"thriller",
	};

	public String fileNameForGenreExtId(String extid) {
		String result = null;
		
		if (!StringUtils.isEmpty(extid)) {
			
			final String[] splitted = StringUtils.split(extid, ':');
			// StringUtils.split drops empty tokens, so an id made only of ':' gives an empty
			// array; this guard skips it.
			if (splitted.length != 0) {
				final String lastPartName = splitted[splitted.length - 1];
				final String normalizedName = lastPartName.toLowerCase();
				
				if(ArrayUtils.contains(GENRE_NAMES,normalizedName)) {
					result = GENRE_FILE_PREFIX + normalizedName;
				}
			}
			
		}
		
		return result;
	}
	
	public Drawable iconForGenreExtId(String extid) {
		final String iconName = fileNameForGenreExtId(extid);
		// Returns null without touching the drawable lookup when the genre is not in the list.
		return iconName!=null ? RalmevelApp.getInstance().getDrawableRegion("interface", iconName) : null;
	}
	public Drawable iconForGenre(Genre genre) {
		// genre must be non-null, because its extid field is read directly.
		return iconForGenreExtId(genre.extid);		
	}
}
