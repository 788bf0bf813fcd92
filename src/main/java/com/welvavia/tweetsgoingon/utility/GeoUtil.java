/*
 * Reverse geocoding: asks a geocode JSON web service for the address of a point and keeps the
 * name of its locality (the city). The service's address comes from the system property
 * GEOCODE_URL_PROPERTY, so a run or test can point it at a local server; by default it is
 * Google's geocode JSON API.
 */
package com.welvavia.tweetsgoingon.utility;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class GeoUtil {
	public static final String GEOCODE_URL_PROPERTY = "tweetsgoingon.geocode.url";
	public static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json";
	
	private String mCity = "";
	
	/**
	 * Looks up the city of the location. The city stays empty when the service cannot be reached
	 * or finds no locality.
	 */
	public void getAddress(Location location) {
		String address = String.format(Locale.US, "%s?latlng=%f,%f&sensor=true",
				System.getProperty(GEOCODE_URL_PROPERTY, GEOCODE_URL), location.getLatitude(), location.getLongitude());
		
		try {
			InputStream in = new URL(address).openConnection().getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for(int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			in.close();
			
			JSONArray results = new JSONObject(out.toString("UTF-8")).getJSONArray("results");
			for(int i = 0; i < results.length() && mCity.isEmpty(); i++) {
				JSONArray components = results.getJSONObject(i).getJSONArray("address_components");
				for(int j = 0; j < components.length() && mCity.isEmpty(); j++) {
					if(components.getJSONObject(j).getJSONArray("types").toString().contains("\"locality\""))
						mCity = components.getJSONObject(j).getString("long_name");
				}
			}
		} catch (IOException | JSONException e) {
			mCity = "";
		}
	}
	
	public String getCity() {
		return mCity;
	}
}
