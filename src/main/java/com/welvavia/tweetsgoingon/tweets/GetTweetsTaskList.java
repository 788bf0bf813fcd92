/*
 * Keeps a static list of started GetTweetsTask instances so they can be cancelled together.
 * cancelAll leaves them in the list, and clear drops them without cancelling, so calling both in
 * turn stops and forgets them all.
 */
package com.welvavia.tweetsgoingon.tweets;

import java.util.ArrayList;

public class GetTweetsTaskList {
    private static ArrayList<GetTweetsTask> mGetTweetsTaskList = new ArrayList<GetTweetsTask>();

    public static void add(GetTweetsTask getTweetsTask) {
        mGetTweetsTaskList.add(getTweetsTask);
    }

    public static void cancelAll() {
        for(int i=0;i<mGetTweetsTaskList.size();i++) {
            if (mGetTweetsTaskList.get(i) != null) {
                // cancel(true) also interrupts the thread running doInBackground.
                mGetTweetsTaskList.get(i).cancel(true);
            }
        }
    }

    public static void clear() {
        mGetTweetsTaskList.clear();
    }
}
