package com.jalleza.netlogger;

class Units
{
	/**
	 * NONE when no unit setting is on; USA gives feet and miles, UK yards and miles.
	 */
	enum DistanceUnit {NONE, METRIC, USA, UK}
}
