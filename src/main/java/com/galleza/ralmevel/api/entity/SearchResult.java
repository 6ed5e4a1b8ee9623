/*
 * Search response: a result code plus a movie list that starts empty.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
	public int result;
	public List<Movie> collection = new ArrayList<Movie>();
}
