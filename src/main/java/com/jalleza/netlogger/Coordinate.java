package com.jalleza.netlogger;

/**
 * A point on a plane, e.g. UTM easting (x) and northing (y) in metres.
 */
class Coordinate
{
	double x = 0;
	double y = 0;

	Coordinate(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
