/*
 * Static lookup from a map marker to the tweet it shows, filled by GetTweetsTask on the main
 * thread. Code holding a Marker can use it to get that marker's status.
 */
package com.welvavia.tweetsgoingon.tweets;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

import twitter4j.Status;

public class MarkerTweetMap {

    private static HashMap<Marker, Status> mMarkerTweetHashMap = new HashMap<Marker, Status>();

    /**
     * Returns null for a marker never added, or after clear.
     */
    public static Status get(Marker marker) {
        if (mMarkerTweetHashMap != null) {
            return mMarkerTweetHashMap.get(marker);
        } else {
            return null;
        }
    }

    public static void add(Marker marker, Status tweet) {
        mMarkerTweetHashMap.put(marker, tweet);
    }

    public static void clear() {
        mMarkerTweetHashMap.clear();
    }

    public static int size() {
        return mMarkerTweetHashMap.size();
    }
}
