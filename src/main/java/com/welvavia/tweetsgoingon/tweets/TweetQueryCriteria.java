/*
 * Immutable holder for the criteria of one tweet search: a location, keywords, a user and a result
 * type. The constructors store the arguments as given without checking them, so any mix of null
 * and non-null values is accepted, and the getters return them unchanged.
 */
package com.welvavia.tweetsgoingon.tweets;

import android.location.Location;

import twitter4j.Query;

/**
 * A wrapper class to use as a query criteria when searching for tweets.
 * You may use any one of the combinations, as far as you can imagine.
 *
 */
public class TweetQueryCriteria {
	private Location mLocation;
	private String mQuery;
	private String mUser;
	private Query.ResultType mResultType;
	
	/**
	 * Constructor. 
	 * @param location: The location criteria to search for tweets. Can be null.
	 * @param query: The keywords to search for tweets. Can be null.
	 * @param resultType: Whether we are looking for only "Popular", "Recent" or "Mixed" results.
	 */
	public TweetQueryCriteria(Location location, String query, Query.ResultType resultType) {
		// Delegates to the four-argument constructor with a null user, so getUserQuery() returns
		// null for criteria built this way.
		this(location, query, null, resultType);
	}
	
	/**
	 * Constructor.
	 * @param location : The Location object to search for tweets. Can be null.
	 * @param query : The keywords to search for tweets. Can be null.
	 * @param user : The user to search for. Can be null.
	 * @param resultType : Whether we are looking for only "Popular", "Recent" or "Mixed" results.
	 */
	public TweetQueryCriteria(Location location, String query, String user, Query.ResultType resultType) {
		mLocation = location;
		mQuery = query;
		mUser = user;
		mResultType = resultType;
	}
	
	public Location getLocationQuery() {
		return mLocation;
	}
	
	public String getStringQuery() {
		return mQuery;
	}
	
	public String getUserQuery() {
		return mUser;
	}
	
	public Query.ResultType getResultType() {
		return mResultType;
	}
}
