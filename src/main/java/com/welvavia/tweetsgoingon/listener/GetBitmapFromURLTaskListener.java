/*
 * Callback interface through which a URL download task delivers its decoded bitmap.
 */
package com.welvavia.tweetsgoingon.listener;

import android.graphics.Bitmap;

public interface GetBitmapFromURLTaskListener {
    public void onGetBitmapFromURLFinished(Bitmap result);
}
