package com.jalleza.netlogger;

/**
 * Keeps the last capacity points added, converted on the way in; when full the oldest goes.
 */
class CoordinateCache implements CoordinateCacheDelegate
{
	enum CoordTransformation {GEOG_UTM}

	private Coordinate[] coordinates = null;
	private int first = 0;
	private int numCoordinates = 0;

	CoordinateCache(int capacity, CoordTransformation transformation)
	{
		coordinates = new Coordinate[capacity];
	}

	public synchronized void addCoordinate(double lon, double lat, double alt)
	{
		Coordinate c = Geodetic.geogToUTM(lat, lon);

		if (numCoordinates < coordinates.length)
		{
			coordinates[(first + numCoordinates) % coordinates.length] = c;
			numCoordinates++;
		}
		else
		{
			// Full: the new point takes the oldest one's place
			coordinates[first] = c;
			first = (first + 1) % coordinates.length;
		}
	}

	public synchronized void clear()
	{
		first = 0;
		numCoordinates = 0;
	}

	public synchronized int getNumCoordinates()
	{
		return numCoordinates;
	}

	public synchronized Coordinate getCoordinate(int index)
	{
		return coordinates[(first + index) % coordinates.length];
	}
}
