package com.esri.core.internal.catalog;

import org.codehaus.jackson.JsonParser;

/**
 * A portal search result that a {@link ResultCursor} reads page by page and sorts.
 */
public interface PageableResultType {

	/**
	 * Reads one result object. Returns false when the filter rejects it.
	 */
	public boolean fromJson(JsonParser parser, Filter filter, Catalog catalog) throws Exception;

	public <T extends PageableResultType> int compare(T other);

}
