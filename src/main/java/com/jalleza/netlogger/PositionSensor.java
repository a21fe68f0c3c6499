/*
 * Requests GPS fixes and passes them to the delegate, with changes in whether a fix is available.
 * start takes the location service from AndroidUtils' current activity. It checks in turn that a
 * GPS provider exists and that fine location permission is granted, and only then requests
 * updates. The listener callbacks send the delegate each fix. The first fix since start, or since
 * the provider was last disabled, also sends (true, true); disabling sends (false, false). The
 * messages use the texts given to setText, or English defaults when those are null.
 */
package com.jalleza.netlogger;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.util.Date;

/**
 * Process-wide singleton passing the GPS provider's fixes and availability to its delegate.
 */
public class PositionSensor implements LocationListener
{
	private static PositionSensor instance = null;

	/**
	 * Set by the caller before start; while it is null every notification is dropped.
	 */
	PositionInputDelegate delegate = null;

	private LocationManager locationManager = null;
	/**
	 * Gates the one-time (true, true) notice; cleared by stop and by the provider being disabled.
	 */
	private boolean fixReceived = false;

	//**********************************************************************************************

	static synchronized PositionSensor getInstance(boolean mockLocation)
	{
		if (instance == null)
			instance = new PositionSensor();

		return instance;
	}

	//**********************************************************************************************
	// Asks for GPS updates; a missing GPS, a disabled GPS or a missing permission is reported

	void start()
	{
		Context context = AndroidUtils.getInstance().getActivity();
		// AndroidUtils' activity must be set before start is called.
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		// No GPS provider: a message only, with no request and no delegate notice.
		if (!locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
		{
			AndroidUtils.getInstance().displayAlertMsg(noGps != null ? noGps : "This device has no GPS", true);
		}
		else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			AndroidUtils.getInstance().displayAlertMsg(gpsNotAvail != null ? gpsNotAvail : "GPS not available", true);
		}
		else
		{
			// When GPS is disabled, updates are still requested, so onProviderEnabled and later
			// fixes arrive once it is turned on.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				AndroidUtils.getInstance().displayAlertMsg(gpsNotEnabled != null ? gpsNotEnabled : "GPS is not enabled", true);
				if (delegate != null)
					delegate.onPositionAvailableNotification(false, false);
			}
			// A minimum time of 1000 ms and a distance of 0 give at most about one fix a second,
			// even when standing still.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		}
	}

	//**********************************************************************************************

	void stop()
	{
		// Null when start was never called.
		if (locationManager != null)
			locationManager.removeUpdates(this);
		fixReceived = false;
	}

	//**********************************************************************************************

	@Override
	public void onLocationChanged(Location location)
	{
		if (delegate != null)
		{
			// The first fix makes the source fully available
			if (!fixReceived)
			{
				fixReceived = true;
				delegate.onPositionAvailableNotification(true, true);
			}

			// Reads the satellites extra when the provider supplies it; otherwise the count is 0.
			int numSatellites = location.getExtras() != null ? location.getExtras().getInt("satellites", 0) : 0;
			delegate.onPositionChangedNotification(new Date(location.getTime()), location.getLatitude(),
					location.getLongitude(), location.getAltitude(), location.getAccuracy(), location.getSpeed(),
					location.getBearing(), numSatellites);
		}
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		// Enabled without a fix yet reports (true, false); the first fix then sends (true, true).
		if (delegate != null)
			delegate.onPositionAvailableNotification(true, false);
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		fixReceived = false;
		if (delegate != null)
			delegate.onPositionAvailableNotification(false, false);
	}

	//**********************************************************************************************

	void setText(String inGpsNotEnabled, String inGpsNotAvail, String unused, String inNoGps)
	{
		// A null text makes that message fall back to its built-in English text.
		gpsNotEnabled = inGpsNotEnabled;
		// The texts are static, so they are shared by every caller in the process.
		gpsNotAvail = inGpsNotAvail;
		noGps = inNoGps;
	}
	private static String gpsNotEnabled = null;
	private static String gpsNotAvail = null;
	private static String noGps = null;
}
