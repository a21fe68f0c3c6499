package com.jalleza.netlogger;

import java.util.Date;

interface PositionInputDelegate
{
	/**
	 * A new fix: degrees, metres, metres per second and degrees from north.
	 */
	void onPositionChangedNotification(Date fixTime, double lat, double lon, double altitude, double accuracy,
			double speed, double heading, int numSatellites);

	/**
	 * bSource says whether the source gives positions; bIsFullyAvail whether a fix has come from it.
	 */
	void onPositionAvailableNotification(boolean bSource, boolean bIsFullyAvail);

	void onHPRChangedNotification(double heading, double pitch, double roll);
}
