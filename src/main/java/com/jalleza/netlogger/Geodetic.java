package com.jalleza.netlogger;

/**
 * Conversions between geographic positions on the WGS84 ellipsoid and map grids.
 */
class Geodetic
{
	private static final double A = 6378137.0;
	private static final double F = 1 / 298.257223563;
	private static final double K0 = 0.9996;
	private static final double E2 = F * (2 - F);
	private static final double EP2 = E2 / (1 - E2);

	//*******************************************************************
	// Transverse Mercator projection of a position (degrees) into the UTM
	// zone of its longitude: easting (x) and northing (y) in metres, with
	// the false northing of 10000 km south of the equator

	static Coordinate geogToUTM(double lat, double lon)
	{
		// 180° is the east edge of zone 60
		int zone = Math.min((int)Math.floor((lon + 180) / 6) + 1, 60);
		double lon0 = Math.toRadians((zone - 1) * 6 - 180 + 3);

		double phi = Math.toRadians(lat);
		double sinPhi = Math.sin(phi);
		double cosPhi = Math.cos(phi);
		double tanPhi = Math.tan(phi);

		double n = A / Math.sqrt(1 - E2 * sinPhi * sinPhi);
		double t = tanPhi * tanPhi;
		double c = EP2 * cosPhi * cosPhi;
		double a = cosPhi * (Math.toRadians(lon) - lon0);

		double e4 = E2 * E2;
		double e6 = e4 * E2;
		// Length of the meridian arc from the equator
		double m = A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
				- (35 * e6 / 3072) * Math.sin(6 * phi));

		double x = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120) + 500000.0;
		double y = K0 * (m + n * tanPhi * (a * a / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));

		if (lat < 0)
			y += 10000000.0;

		return new Coordinate(x, y);
	}
}
