/*
 * Counts map markers for the whole process; GetTweetsTask increments it and reset zeroes it.
 */
package com.welvavia.tweetsgoingon.tweets;

public class MarkerCount {
    private static int mCount = 0;

    public static void add() {
        mCount++;
    }

    public static void reset() {
        mCount = 0;
    }

    public static int getCount() {
        return mCount;
    }
}
