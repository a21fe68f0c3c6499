package com.jalleza.netlogger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * Plan (top down) plot of the points of several caches, each drawn with its own symbol and colour.
 * The area shown is set by the points of one of them, the limits plot.
 */
class PlanView extends View
{
	// The area shown is never less than this across, in metres
	static final double MIN_EXTENT = 100.0;

	private class Plot
	{
		String name;
		GUIUtils.Symbol symbol;
		int size;
		int colour;
		CoordinateCacheDelegate cache;
	}

	private ArrayList<Plot> plots = new ArrayList<Plot>();
	private String limitsPlotName = null;
	private boolean showScale = false;
	private String changingScaleText = null;
	private boolean changingScale = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// Area shown, in the caches' units (UTM metres); none until a point is there
	boolean hasLimits = false;
	double minX, minY, maxX, maxY;

	//*******************************************************************

	PlanView(Context context, boolean unused)
	{
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	//*******************************************************************

	void addPlot(String name, GUIUtils.Symbol symbol, int size, int colour, int colour2, CoordinateCacheDelegate cache)
	{
		Plot plot = new Plot();
		plot.name = name;
		plot.symbol = symbol;
		plot.size = size;
		plot.colour = colour;
		plot.cache = cache;
		plots.add(plot);
	}

	//*******************************************************************

	void setLimitsPlotName(String name)
	{
		if (!name.equals(limitsPlotName))
		{
			limitsPlotName = name;
			setLimits();
			invalidate();
		}
	}

	//*******************************************************************

	void setText(String changingScale, String unused)
	{
		changingScaleText = changingScale;
	}

	//*******************************************************************

	void showScale(boolean show)
	{
		showScale = show;
		invalidate();
	}

	//*******************************************************************
	// Empties every plot; the view shows no points until new ones are added

	void clear()
	{
		for (Plot plot : plots)
			plot.cache.clear();
		hasLimits = false;
		invalidate();
	}

	//*******************************************************************
	// A new point: the area is widened when it falls outside it

	void showPoint(double x, double y)
	{
		changingScale = !hasLimits || x < minX || x > maxX || y < minY || y > maxY;
		if (changingScale)
			include(x, y);
		invalidate();
	}

	//*******************************************************************

	void showLastPoint()
	{
		setLimits();
		invalidate();
	}

	//*******************************************************************

	private void include(double x, double y)
	{
		if (!hasLimits)
		{
			minX = maxX = x;
			minY = maxY = y;
			hasLimits = true;
		}
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);
		minY = Math.min(minY, y);
		maxY = Math.max(maxY, y);
	}

	//*******************************************************************
	// The area of the limits plot's points

	private void setLimits()
	{
		hasLimits = false;
		for (Plot plot : plots)
		{
			if (plot.name.equals(limitsPlotName))
			{
				for (int i = 0; i < plot.cache.getNumCoordinates(); i++)
				{
					Coordinate c = plot.cache.getCoordinate(i);
					include(c.x, c.y);
				}
			}
		}
	}

	//*******************************************************************

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0)
			return;

		// The area, with a border of a tenth, fitted to the view at one scale in x and y
		double spanX = hasLimits ? Math.max(maxX - minX, MIN_EXTENT) : MIN_EXTENT;
		double spanY = hasLimits ? Math.max(maxY - minY, MIN_EXTENT) : MIN_EXTENT;
		double metresPerPixel = Math.max(spanX / (width * 0.8), spanY / (height * 0.8));
		double centreX = (minX + maxX) / 2;
		double centreY = (minY + maxY) / 2;

		if (hasLimits)
		{
			for (Plot plot : plots)
			{
				paint.setColor(plot.colour);
				paint.setStrokeWidth(2);
				for (int i = 0; i < plot.cache.getNumCoordinates(); i++)
				{
					Coordinate c = plot.cache.getCoordinate(i);
					float x = (float)(width / 2 + (c.x - centreX) / metresPerPixel);
					float y = (float)(height / 2 - (c.y - centreY) / metresPerPixel);
					float half = plot.size / 2f;
					if (plot.symbol == GUIUtils.Symbol.DOT)
					{
						canvas.drawCircle(x, y, half / 2, paint);
					}
					else
					{
						canvas.drawLine(x - half, y, x + half, y, paint);
						canvas.drawLine(x, y - half, x, y + half, paint);
					}
				}
			}
		}

		paint.setColor(Color.WHITE);
		if (showScale)
			new Scale(width / 3 * metresPerPixel).draw(canvas, paint, height, metresPerPixel);

		if (changingScale && changingScaleText != null)
			canvas.drawText(changingScaleText, width / 2f - paint.measureText(changingScaleText) / 2, paint.getTextSize() * 2, paint);
	}
}
