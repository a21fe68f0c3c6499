package com.jalleza.netlogger;

/**
 * A geographic position: latitude and longitude in degrees (north and east positive), altitude in
 * metres.
 */
class GeogPosition
{
	double latitude = 0;
	double longitude = 0;
	double altitude = 0;

	//*******************************************************************
	// Decimal degrees of the latitude (true) or longitude (false)

	String toDeg(boolean latitude)
	{
		return String.format("%.6f", latitude ? this.latitude : longitude);
	}

	//*******************************************************************
	// Degrees, minutes and seconds of the latitude (true) or longitude
	// (false), with its hemisphere letter, e.g. 51°28'40.12"N

	String toDMS(boolean latitude)
	{
		double deg = latitude ? this.latitude : longitude;
		String hemisphere = latitude ? (deg < 0 ? "S" : "N") : (deg < 0 ? "W" : "E");

		// Rounded to hundredths of a second first, so the seconds never show as 60.
		long hundredths = Math.round(Math.abs(deg) * 360000.0);

		return String.format("%d°%02d'%05.2f\"%s", hundredths / 360000, (hundredths / 6000) % 60,
				(hundredths % 6000) / 100.0, hemisphere);
	}
}
