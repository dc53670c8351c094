/*
 * Reads the device location through a lazily created singleton and, once a single update is armed,
 * stores the latest coordinates and a reverse-geocoded street line in default shared preferences.
 * fetchLocation gets the location service and picks the best enabled fine-accuracy provider, then
 * registers either this object as a continuous listener or a pending intent for single updates.
 * saveLocation refreshes from the last known fix, geocodes it, commits the four gps_latest_ keys
 * and stops updates, which also drops the singleton so the next getInstance builds a new tracker.
 * A missing service or provider writes zero coordinates and an empty street instead.
 */
package se.lorbevik.icardtc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationTracker implements LocationListener {
	private LocationManager locationManager;
	private String provider;
	/**
	 * Shared instance, null until the first getInstance call and again after stopUpdates.
	 */
	private static LocationTracker instance = null;
	private PendingIntent pendingIntent;
	public double latitude;
	public double longitude;
	public double altitude;
	/**
	 * Set by enableSingleUpdate and cleared just before a save is started from requestSingleUpdate
	 * or onLocationChanged.
	 */
	private boolean singleUpdatePending;
	/**
	 * Counts callbacks while a single update is pending; being static, it is shared by every
	 * instance and survives the singleton reset in stopUpdates.
	 */
	private static int updateCount;
	Context context;
	private Location lastLocation;
	/**
	 * Holds at most one address, the latest geocoded one at index 0; null until storeAddress first
	 * runs.
	 */
	private List addresses; // of Address (android.location)
	
	/**
	 * Double-checked lazy creation; the first caller's context is kept and contexts passed on
	 * later calls are ignored.
	 */
	public static LocationTracker getInstance(Context passedContext) {
		if (instance == null) {
			synchronized (LocationTracker.class) {
				if (instance == null) {
					instance = new LocationTracker(passedContext);
					
				}
			}
		}
		return instance;
	}
	
	private LocationTracker(Context passedContext) {
		context = passedContext;
	}
	
	/**
	 * A null service or provider, or an IllegalArgumentException from the location calls, ends in
	 * clearSavedLocation, which overwrites stored values with zeros and an empty street.
	 */
	public void fetchLocation(boolean trackContinously) {
		// Do we want long-term GPS tracking?
		try {
			updateLocationManager();
			if (null == locationManager) {
				ICarDTCMainActivity.logToFile("GPS Error LocationManager returned null");
				clearSavedLocation();
			} else {
				selectProvider();
				if (null == provider) {
					ICarDTCMainActivity.logToFile("GPS Error Provider returned null");
					clearSavedLocation();
				} else {
					if (trackContinously) {
						requestContinuousUpdates();
					} else {
						requestSingleUpdate();
					}
				}
			}
		} catch (IllegalArgumentException e) {
			ICarDTCMainActivity.logToFile("GPS Error IllegalArgumentException. Provider not found.");
			clearSavedLocation();
		}
	}
		
	public void updateLocationManager() {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * With enabledOnly true, getBestProvider returns null when no enabled provider matches;
	 * lastLocation is then left unchanged.
	 */
	public void selectProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		provider = locationManager.getBestProvider(criteria, true);
		if (null != provider)
			lastLocation = locationManager.getLastKnownLocation(provider);
	}
	
	public void requestSingleUpdate() {
		// Pending intent that receives the location updates
		Intent intent = new Intent(context.getApplicationContext(), LocationTracker.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one matching
		// PendingIntent, updating its extras.
		pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Updates at most every 400 ms and 1 meter
		locationManager.requestLocationUpdates(provider, 400, 1, pendingIntent);
		
		Log.d("gps", "requested a single update");
		// If a single update is already armed, the location is saved at once from the last known
		// fix rather than waiting for callbacks.
		if (singleUpdatePending) {
			singleUpdatePending = false;
			saveLocation();
		}
	}

	/**
	 * Re-reads the provider's last known fix and pushes it through onLocationChanged, so a null
	 * fix yields zero coordinates. Both save paths clear singleUpdatePending before saveLocation
	 * calls this, so the pass through onLocationChanged cannot start a second save.
	 */
	public void refreshLastLocation() {
		lastLocation = locationManager.getLastKnownLocation(provider);
		onLocationChanged(lastLocation);
	}

	
	public void requestContinuousUpdates() {
		// Updates at most every 400 ms and 1 meter
		locationManager.requestLocationUpdates(provider, 400, 1, this);	
	}

	/**
	 * Returns the first line of the stored address, or "no address" when the field is still null
	 * and get throws.
	 */
	public String getStreetAddress() {

		Address address;
		String output = "no address";
		try {
			address = (Address)addresses.get(0);
			output = address.getAddressLine(0);
		} catch (NullPointerException err) {
		}
		return output;
	}
	
	/**
	 * Looks up at most one address; on IOException the empty local list is kept and nothing is
	 * stored. The local list shadows the field, which only storeAddress updates.
	 */
	public void reverseGeocode(Double latitude, Double longitude) {
		Address address;
		
		Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
		List addresses = new ArrayList();
		try {
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			Log.d("getAddress", "except");
			e.printStackTrace();
		}
	
		if (addresses.size() == 1) {
			address = (Address) addresses.get(0);
			Log.d("getAddress", "Set address to " + address.getAddressLine(0));
			storeAddress(address);
		}
		
	}
	
	/**
	 * Replaces element 0 in place; a null field (NullPointerException) or an empty list
	 * (IndexOutOfBoundsException) is swapped for a new one-element list.
	 */
	private void storeAddress(Address address) {
		try {
			addresses.set(0, address);
		} catch (NullPointerException e) {
			addresses = new ArrayList();
			addresses.add(address);
		} catch (IndexOutOfBoundsException e) {
			addresses = new ArrayList();
			addresses.add(address);
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {

		// A null location makes the first read throw, and all three coordinates fall back to 0.
		try {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			altitude = location.getAltitude();
			Log.d("gps", "lo" + longitude);
		} catch (NullPointerException e) {
			Log.d("GPStest", "nullpointer, set all to zero");
			latitude = 0;
			longitude = 0;
			altitude = 0;
		}
		// A pending single update is saved once more than 20 updates have arrived
		if (singleUpdatePending && updateCount > 20)
		{
			// Example: updateCount goes from 0 to 21 over the first 21 callbacks; the 22nd sees 21
			// > 20, resets the count and saves.
			singleUpdatePending = false;
			updateCount = 0;
			saveLocation();
		} else if (singleUpdatePending) {
			updateCount++;
		}
	}

	/**
	 * Removes this listener and any pending-intent registration, then clears the singleton so the
	 * next getInstance creates a fresh tracker with the context passed then.
	 */
	public void stopUpdates()
	{
		locationManager.removeUpdates(this);
		// Only a single update request creates the pending intent.
		if (pendingIntent != null)
			locationManager.removeUpdates(pendingIntent);
		Log.d("gps", "removing updates");
		if (instance != null)
			instance = null;
	}

	
	/**
	 * Provider enable, disable and status changes are ignored.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}


	/**
	 * Order matters: refreshLastLocation must fill the coordinates before geocoding, and
	 * getStreetAddress reads what reverseGeocode stored; if geocoding stores nothing, an earlier
	 * address or "no address" is saved.
	 */
	public void saveLocation() {
		double nLat;
		double nLon;
		double nAlt;
		String nStreet;
		
		SharedPreferences.Editor settingsEditor;
				
		Log.d("gps", "getting coords");
		refreshLastLocation();
		nAlt=altitude;
		nLon=longitude;
		nLat=latitude;
		reverseGeocode(latitude, longitude);
		nStreet = getStreetAddress();
		Log.d("SamGPS", altitude + " " + longitude + " " + latitude);
		
		SharedPreferences mainActivitySettings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		settingsEditor = mainActivitySettings.edit();
		// Coordinates are narrowed to float for SharedPreferences, keeping roughly seven
		// significant digits.
		settingsEditor.putFloat("gps_latest_latitude", (float)nLat);
		settingsEditor.putFloat("gps_latest_longitude", (float)nLon);
		settingsEditor.putFloat("gps_latest_altitude", (float)nAlt);
		settingsEditor.putString("gps_latest_street", nStreet);
		settingsEditor.commit();
		
		// Every save ends all updates and resets the singleton.
		stopUpdates();
	}

	/**
	 * Writes 0 for each coordinate and an empty street under the same keys saveLocation fills.
	 */
	public void clearSavedLocation()
	{
		SharedPreferences.Editor settingsEditor;
		SharedPreferences mainActivitySettings;
		
		mainActivitySettings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		settingsEditor = mainActivitySettings.edit();
		settingsEditor.putFloat("gps_latest_latitude", 0);
		settingsEditor.putFloat("gps_latest_longitude", 0);
		settingsEditor.putFloat("gps_latest_altitude", 0);
		settingsEditor.putString("gps_latest_street", "");
		settingsEditor.commit();
	}
	
	/**
	 * Arms the save: before fetchLocation(false), requestSingleUpdate saves at once; with
	 * continuous tracking, the save comes once the callback count passes 20.
	 */
	public void enableSingleUpdate() {
		singleUpdatePending = true;
	}
	
}
