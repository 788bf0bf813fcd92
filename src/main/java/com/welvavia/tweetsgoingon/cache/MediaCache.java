/*
 * Stores bitmaps as files in the app's cache directory from AppPath, finding each one by a file
 * name joined to that directory with the platform separator. Callers can check whether a file is
 * there, write a bitmap as PNG, decode one back, or delete every entry in the directory. The
 * methods share no state other than that directory.
 */
package com.welvavia.tweetsgoingon.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welvavia.tweetsgoingon.utility.AppPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaCache {

    public static boolean mediaInCache(String Filename) {
        Log.d("TweetsGoingOn_MediaCache", "mediaInCache: " + Filename);
        // check whether the file is present in the cache directory
        File fileExist = new File(AppPath.getCachePath() + File.separator + Filename);

        boolean ret = false;

        // exists() is also true when a directory has this name, so a folder of that name counts as
        // cached.
        if(fileExist.exists()) {
            Log.d("TweetsGoingOn_MediaCache", "mediaInCache: true");
            ret = true;
        } else {
            Log.d("TweetsGoingOn_MediaCache", "mediaInCache: false");
            ret = false;
        }

        return ret;
    }

    /**
     * Writes the bitmap as lossless PNG; the quality value 100 is ignored for PNG. Returns false
     * only when the file cannot be opened or written.
     */
    public static boolean saveToMedia(Bitmap bm, String Filename) {
        Log.d("TweetsGoingOn_MediaCache", "saveToMedia: " + Filename);
        boolean saved = false;

        try {
            FileOutputStream fos = new FileOutputStream(AppPath.getCachePath() + File.separator + Filename);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            saved = true;
            Log.d("TweetsGoingOn_MediaCache", "saveToMedia: saved");
        } catch (IOException e) {
            Log.d("TweetsGoingOn_MediaCache", "saveToMedia: not saved");
        }

        return saved;
    }

    public static Bitmap loadFromMedia(String Filename) {
        Log.d("TweetsGoingOn_MediaCache", "loadFromMedia: " + Filename);
        // decodeFile returns null when the file is missing or cannot be decoded, so callers can
        // get null even after mediaInCache said true.
        return BitmapFactory.decodeFile(AppPath.getCachePath() + File.separator + Filename);
    }

    public static void clearCache() {
        File dir = new File(AppPath.getCachePath());
        String[] children = dir.list();
        // Only the direct entries of the cache directory are deleted. File.delete fails on a
        // subdirectory that is not empty, and no failure is reported.
        for (int i = 0; i < children.length; i++) {

            File thisfile = new File(dir, children[i]);
            thisfile.delete();
            Log.d("TweetsGoingOn_MediaCache", "clearCache: " + i);

        }
    }

}
