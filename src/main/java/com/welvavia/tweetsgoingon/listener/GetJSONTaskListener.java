/*
 * Single-method callback that hands a GeoUtil to the implementer when notified.
 */
package com.welvavia.tweetsgoingon.listener;

import com.welvavia.tweetsgoingon.utility.GeoUtil;

public interface GetJSONTaskListener {
    public void onGetJSONFinished(GeoUtil geoUtil);
}
