/*
 * Builds the app's folder paths under external storage once, when the class loads, and creates
 * those folders on demand. createDirectoryStructures makes the main folder first and then the
 * profile, cache and media folders. The profile and cache folders get a .nomedia marker, and the
 * media folder does not.
 */
package com.welvavia.tweetsgoingon.utility;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AppPath {
	public static final String APPNAME = "TweetsGoingOn";
	public static final String SLASH = File.separator;
	
	/**
	 * Evaluated once at class load, so a later change to the external storage directory is not
	 * picked up.
	 */
	private static final String MAIN_PATH = Environment.getExternalStorageDirectory() + SLASH + APPNAME;
	private static final String PROFILE_PATH = MAIN_PATH + SLASH + "profile";
	private static final String AVATAR_PATH = PROFILE_PATH + SLASH + "avatar.jpg";
	private static final String CACHE_PATH = MAIN_PATH + AppPath.SLASH + "cache";
	/**
	 * Points to a subfolder named after the app inside the main folder, for example
	 * .../TweetsGoingOn/TweetsGoingOn.
	 */
	private static final String MEDIA_PATH = MAIN_PATH + AppPath.SLASH + AppPath.APPNAME;
	
	/**
	 * Create folder structures.
	 */
	public static void createDirectoryStructures() {
		/* Main path */
		File mainPath = new File(getMainPath());
		mainPath.mkdirs();
		
		/* Profile path */
		createDirectory(getProfilePath(), true);
		
		/* Cache path */
		createDirectory(getCachePath(), true);
		
		/* TweetsGoingOn path */
		createDirectory(getMediaPath(), false);
	}
	
    /**
     * Create a directory, optionally with a .nomedia file inside it.
     * @param dirName
     * @param createNoMedia
     */
    private static void createDirectory(String dirName, boolean createNoMedia) {
        File file = new File(dirName);
        // mkdirs() returns false when the folder already exists, so exists() is also checked to
        // still add a missing .nomedia file to an existing folder. If the folder cannot be
        // created, nothing is done.
        if(file.mkdirs() || file.exists()) {
            if(createNoMedia) {
                /* Create a .nomedia file under the folder */
                File noMediaFile = new File(dirName + AppPath.SLASH + ".nomedia");
                try {
                    if(!noMediaFile.exists()) {
                        // A failure here is ignored, so the folder may be left without its marker.
                        noMediaFile.createNewFile();
                    }
                } catch (IOException e) {}
            }
        }
    }
    
	public static String getMainPath() { return MAIN_PATH; }
	public static String getProfilePath() { return PROFILE_PATH; }
	public static String getAvatarPath() { return AVATAR_PATH; }
	public static String getCachePath() { return CACHE_PATH; }
	public static String getMediaPath() { return MEDIA_PATH; }
}
