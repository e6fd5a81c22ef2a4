package com.esri.core.internal.catalog;

import com.esri.core.internal.net.request.JsonRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Invariant: position is the index of the next element to hand out. nextStart is the server's
 * start value for the following page, and -1 means no page follows.
 */
public class ResultCursor<T extends PageableResultType> implements Enumeration<T> {

	/*
	 * 
	 * Holds the result set of a search against the portal. The server returns the result set
	 * one page at a time; the cursor requests the next page when the caller needs elements
	 * beyond the ones already fetched.
	 * 
	 */	

	protected ResultCursor(Catalog catalog, String baseUrl, HashMap<String,String> queryParams, JsonParser parser, 
						   Class<T> cursorType, Filter filter) {
		this.itemClass = cursorType;
		this.filter = filter;
		this.baseUrl = baseUrl;
		this.queryParams = queryParams;
		this.catalog = catalog;
		
		// extract the data from the parser
		init(parser);
	}
	 
	Catalog catalog;
	int total = 0, start = 0, numResults = 0, nextStart = 0, position = 0;
	String baseUrl = "";
    HashMap<String, String> queryParams = null;
    Class<T> itemClass = null;
    Filter filter = null;
    List<T> elements = new ArrayList<T>();
    
	/**
	 * Called again for every page. Results are appended to elements, and the paging fields are
	 * overwritten. On an exception the trace is printed and whatever was parsed so far is kept.
	 */
	protected void init(JsonParser response) {
		try {
			response.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
			
			while (response.nextToken() != JsonToken.END_OBJECT) {
				String id = response.getCurrentName();
				response.nextToken();
				if (id.equals("total")) {
					total = response.getIntValue();
				} else if (id.equals("start")) {
					start = response.getIntValue();
				} else if (id.equals("num")) {
					numResults = response.getIntValue();
				} else if (id.equals("nextStart")) {
					nextStart = response.getIntValue(); 
				} else if (!id.equals("results") && !id.equals("relatedItems")) {
					response.skipChildren();
				} else {
						//check if the next token is START_ARRAY
						if (response.getCurrentToken() != JsonToken.START_ARRAY)
							throw new RuntimeException("Invalid Json response..");
						
						// go into each object and index the elements with respect to the creator object
						while (response.nextToken() != JsonToken.END_ARRAY) {
							// Requires an accessible no-argument constructor on the result class.
							T itemObject = (T)itemClass.newInstance();
							boolean accepted = itemObject.fromJson(response, filter, this.catalog);

							// Rejected results are dropped, so elements can hold fewer entries
							// than the server's total.
							if (accepted)
								elements.add(itemObject);
						}
				} 
			}

			// look for pure item queries with item level filters. If items are filtered during the query
			// the total, and other fields are not correct. Sort the available items and populate the cursor
			if (start == 0 && numResults == 0 && nextStart == 0) {
				start = 0;
				total = numResults = elements.size();
				
				// sort the elements
				PriorityQueue<T> sortQueue = new PriorityQueue<T>
														(total, 
														 new Comparator<T>() {
															@Override
															public int compare(T o1, T o2) {
																return o1.compare(o2);
															}
														});
				
				// add the elements into the priority queue
				for (T e : elements)
					sortQueue.add(e);
				
				// pick up the sorted elements
				for (int idx = elements.size()-1; idx >= 0; idx--) {
					elements.remove(idx);
					elements.add(idx, sortQueue.remove());
				}

				nextStart = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getCount () {
		return total;
	}
	
	public void reset() {
		position = 0;
	}

	@Override
	public boolean hasMoreElements() {
		// Compares against total, not the number of fetched elements.
		return position != total;
	}

	@Override
	public T nextElement() {
		if (position == total)
			throw new NoSuchElementException();

		// Fetches when every fetched element has been handed out and a page follows.
		if (position >= elements.size() && nextStart != -1) {
			fetchNextPage();
		}
		
		return elements.get(position++);
	}
	
	/**
	 * Returns a view backed by elements rather than a copy. At most one page is fetched per call.
	 */
	public List<T> nextTenElements () {
		// check if the end of the list is reached
		if (position == total) throw new NoSuchElementException();

		// check if the current request is satisfyable with the current set
		if (nextStart != -1) {
			if (elements.size() - position < 10) {
				// need next page. fetch next page
				fetchNextPage();
			}
		}
		
		// if the current position + 10 does not exceed the total, return sublist else return tail of the list
		List<T> result;
		if ((position + 10) <= elements.size()) {
			result = elements.subList(position, position+10);
			position += 10;
		} else {
			result = elements.subList(position, elements.size());
			position = elements.size();
		}
		// No element could be fetched: end here rather than hand out empty pages forever.
		if (result.isEmpty())
			throw new NoSuchElementException();
		return result;
	}

	public int available() {
		return elements.size();
	}

	/**
	 * Bounded by the elements fetched so far, not by total.
	 */
	public void seek(int pos) throws IndexOutOfBoundsException {
		if (pos < 0 || pos >= elements.size()) {
			throw new IndexOutOfBoundsException("Cannot seek the cursor to the specified position " + pos);
		}
		
		position = pos;
	}

	public void close() {
	}
	
	/**
	 * endIndex is inclusive. Pages are fetched until endIndex is loaded or total elements are
	 * held. The result is a view of elements.
	 */
	public List<T> getElements(int startIndex, int endIndex) {
		
		List<T> result;
		
		while (endIndex > elements.size()-1 && (elements.size() < total)) {
			int requestedStart = nextStart;
			fetchNextPage();
			if (nextStart == requestedStart)
				break;
		}
		
		if (endIndex < total)
			result = elements.subList(startIndex, endIndex+1);
		else
			result = elements.subList(startIndex, total);
		
		return result;
	}
	
	private void fetchNextPage() {
		try {
			// Writes into the caller's queryParams map, so the "start" value persists there.
			queryParams.put("start", "" + nextStart);
			JsonParser response = JsonRequest.fetchJson(baseUrl, queryParams);
			init(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
