/*
 * Bitmap helpers: a round avatar, a down-sampled preview of an image file and a copy of a photo
 * small enough for Twitter's photo upload.
 */
package com.welvavia.tweetsgoingon.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BitmapUtil {
	/* Twitter takes photos of up to 3 MB; longer sides than this are scaled down first */
	public static final long MAX_PHOTO_BYTES = 3 * 1024 * 1024;
	public static final int MAX_PHOTO_SIDE = 2048;
	
	/**
	 * The centre square of the bitmap cut to a circle, transparent outside it; null for null.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		if(bitmap == null)
			return null;
		
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		
		return output;
	}
	
	/**
	 * Decodes the image file down-sampled by powers of two until it fits within width/n by
	 * height/n; null when the file is not an image.
	 */
	public static Bitmap getSizedBitmap(String path, int width, int height, int n) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		
		int maxWidth = Math.max(1, width / n);
		int maxHeight = Math.max(1, height / n);
		options.inSampleSize = 1;
		while(options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight)
			options.inSampleSize *= 2;
		
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * Writes a JPEG copy of the photo, scaled and compressed until it fits MAX_PHOTO_BYTES, into
	 * the app's media folder. Returns its path, or null when the photo cannot be read or written.
	 */
	public static String compressPhotoForTwitter(String path) {
		Bitmap bitmap = getSizedBitmap(path, MAX_PHOTO_SIDE, MAX_PHOTO_SIDE, 1);
		if(bitmap == null)
			return null;
		
		File file = new File(AppPath.getMediaPath(), "tweet_" + UUID.randomUUID() + ".jpg");
		try {
			for(int quality = 90; quality > 0; quality -= 20) {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.close();
				
				if(file.length() <= MAX_PHOTO_BYTES)
					return file.getPath();
			}
		} catch (IOException e) {}
		
		file.delete();
		return null;
	}
}
