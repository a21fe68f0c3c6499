package com.jalleza.netlogger;

/**
 * A store of plotted positions, read back in the order they were added.
 */
interface CoordinateCacheDelegate
{
	void addCoordinate(double lon, double lat, double alt);

	void clear();

	int getNumCoordinates();

	/**
	 * Index 0 is the oldest point kept.
	 */
	Coordinate getCoordinate(int index);
}
