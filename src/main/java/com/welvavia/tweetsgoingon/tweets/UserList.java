/*
 * Keeps a process-wide static map from user id to a flag, used to record and check which user ids
 * have been seen.
 */
package com.welvavia.tweetsgoingon.tweets;

import java.util.HashMap;

public class UserList {
	private static HashMap<Long, Boolean> mUserList = new HashMap<Long, Boolean>();
	
	public static void add(Long userid, Boolean doAdd) {
		mUserList.put(userid, doAdd);
	}
	
	/**
	 * Checks only for a non-null mapping, so an id added with false still counts as existing,
	 * while one added with a null flag does not.
	 */
	public static Boolean userExists(Long userid) {
		if(mUserList.get(userid) != null)
			return true;
		
		return false;
	}
	
	public static void clear() {
		mUserList.clear();
	}
}
