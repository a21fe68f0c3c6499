package com.jalleza.netlogger;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A scale bar: the longest round length (1, 2 or 5 times a power of ten of the unit) that is no
 * longer than the length it is made for, labelled in the distance unit set.
 */
class Scale
{
	static final double FOOT = 0.3048;
	static final double YARD = 0.9144;
	static final double MILE = 1609.344;

	double length = 0;	// In metres
	String text = null;

	//*******************************************************************

	Scale(double maxLength)
	{
		// Metric: m, then km from 1 km on; USA: ft, then mi; UK: yd, then mi
		double unitLength = 1;
		String unitName = "m";

		if (distanceUnit == Units.DistanceUnit.USA || distanceUnit == Units.DistanceUnit.UK)
		{
			boolean usa = distanceUnit == Units.DistanceUnit.USA;
			unitLength = maxLength >= MILE ? MILE : (usa ? FOOT : YARD);
			unitName = maxLength >= MILE ? "mi" : (usa ? "ft" : "yd");
		}
		else if (maxLength >= 1000)
		{
			unitLength = 1000;
			unitName = "km";
		}

		double value = maxLength / unitLength;
		double step = Math.pow(10, Math.floor(Math.log10(value)));
		double round = (value >= 5 * step) ? 5 * step : ((value >= 2 * step) ? 2 * step : step);

		length = round * unitLength;
		text = (round >= 1 ? String.valueOf(Math.round(round)) : String.valueOf((float)round)) + " " + unitName;
	}

	//*******************************************************************
	// Draws the bar at the bottom left of a view height pixels high

	void draw(Canvas canvas, Paint paint, int height, double metresPerPixel)
	{
		float x1 = margin;
		float x2 = x1 + (float)(length / metresPerPixel);
		float y = height - margin;

		paint.setStrokeWidth(2);
		canvas.drawLine(x1, y, x2, y, paint);
		canvas.drawLine(x1, y, x1, y - margin, paint);
		canvas.drawLine(x2, y, x2, y - margin, paint);

		paint.setTextSize(textSize);
		canvas.drawText(text, x1 + margin, y - margin, paint);
	}

	//*******************************************************************

	static void setDims(float inTextSize, int inMargin)
	{
		// Pixels, as read from the resources
		textSize = inTextSize;
		margin = inMargin;
	}
	private static float textSize = 0;
	private static int margin = 0;

	//*******************************************************************

	static void setDistanceUnitType(Units.DistanceUnit unit)
	{
		distanceUnit = unit;
	}
	private static Units.DistanceUnit distanceUnit = Units.DistanceUnit.METRIC;
}
