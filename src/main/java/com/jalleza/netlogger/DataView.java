/*
 * Builds a black, vertical list of rows from a DataTypeCache and keeps each row's value widget
 * findable by id. Each row is a nested LinearLayout holding an optional green bold label and one
 * value widget: a text view, an edit field with an optional trailing label, or a button.
 * createRows walks the cache by index and stores each returned value view back with
 * setViewByIndex, and the id-based setters and getters later fetch it with getView(id). Button
 * clicks pass through handleClick to the delegate as cache ids. All sizes come from static fields
 * shared by every instance, so setDims and setTextDims must run before rows are built or those
 * sizes are zero.
 */
package com.jalleza.netlogger;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class DataView extends LinearLayout
{
	/**
	 * Supplies the row definitions and holds each row's value view; handleClick, createRows,
	 * setRowValue, setRowLabel2 and getRowValue do nothing when it is null.
	 */
	private DataTypeCache dataTypeCache = null;
	/**
	 * Assigned directly from package code; while it is null, button clicks are dropped.
	 */
	DataViewDelegate delegate = null;

	//*******************************************************************

	DataView(Context context, DataTypeCache dataTypeCache)
	{
		super(context);

		this.dataTypeCache = dataTypeCache;

		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.BLACK);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	//*******************************************************************

	private void handleClick(View clickedView)
	{
		// Only buttons get the click listener in createRow, so this test matches every view the
		// listener can pass.
		if (clickedView instanceof Button)
		{
			// The cache maps the clicked view back to the id the delegate receives.
			if (delegate != null && dataTypeCache != null)
				delegate.onClick(dataTypeCache.getId(clickedView));
		}
	}

	//*******************************************************************

	View createRow(Context context, String label, String label2, DataType.eViewType viewType, boolean vertical)
	{
		// Stays null when the context is null or the view type matches no branch, and createRows
		// then stores that null in the cache for the row.
		View returnView = null;
		TextView textView1 = null;
		LinearLayout.LayoutParams params;

		if (context != null)
		{
			//*************************************************
			// Add linear layout
			//*************************************************

			LinearLayout linearLayout = new LinearLayout(context);

			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// Vertical stacks the label above the value; horizontal places them side by side.
			linearLayout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			// The row gets no bottom margin, so the gap between rows comes from the next row's top
			// margin.
			params.setMargins(rowHorMargin, rowVerMargin, rowHorMargin, 0);
			linearLayout.setLayoutParams(params);

			//*************************************************
			// Add text view 1
			//*************************************************

			if (viewType != DataType.eViewType.BUTTON && label != null && !label.isEmpty())
			{
				// Buttons show the label as their own text, so they get no separate label view; a
				// null or empty label adds none and leaves textView1 null.
				textView1 = new TextView(context);

				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				params.setMargins(labelHorMargin, 0, 0, 0);

				textView1.setText(label);
				textView1.setTypeface(null, Typeface.BOLD);
				textView1.setTextColor(Color.GREEN);

				textView1.setLayoutParams(params);
				linearLayout.addView(textView1);
			}

			//*************************************************
			// Add text view 2
			//*************************************************

			if (viewType == DataType.eViewType.LABEL)
			{
				TextView textView2 = new TextView(context);

				// Only a horizontal row that has a label gives the value weight 1 with
				// MATCH_PARENT, so it takes the width left over and its END gravity pushes the
				// text to the right edge; otherwise it wraps its content.
				if (vertical || textView1 == null)
					params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				else
					params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1);

				params.setMargins(labelHorMargin, 0, labelHorMargin, 0);

				// Layout gravity END places a wrap-content value at the right edge when the row is
				// vertical.
				params.gravity = Gravity.END;

				textView2.setLayoutParams(params);

				if (!vertical)
					textView2.setGravity(Gravity.END);

				textView2.setTextColor(Color.GREEN);
				linearLayout.addView(textView2);

				// The value text starts empty, and setRowValue fills it later.
				returnView = textView2;
			}
			else if (viewType == DataType.eViewType.EDIT_TEXT)
			{
				EditText editText1 = new EditText(context);
				// Text size is in raw pixels, so setTextDims must be given sizes already scaled
				// for the screen.
				editText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				// The left margin separates the field from its label, and textVerMargin adds space
				// below the field.
				params.setMargins(textHorMargin, 0, 0, textVerMargin);
				linearLayout.addView(editText1, params);

				returnView = editText1;

				// A non-null label2 adds a bold label after the edit field; an empty string still
				// adds it.
				if (label2 != null)
				{
					TextView textView2 = new TextView(context);

					params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					params.setMargins(0, 0, labelHorMargin, 0);

					textView2.setText(label2);
					textView2.setTypeface(null, Typeface.BOLD);
					textView2.setTextColor(Color.GREEN);
					textView2.setLayoutParams(params);
					linearLayout.addView(textView2);
				}
			}
			else if (viewType == DataType.eViewType.BUTTON)
			{
				Button button = new Button(context);
				button.setTextColor(Color.BLACK);
				button.setBackgroundColor(Color.GREEN);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				button.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				if (label != null && !label.isEmpty())
				{
					button.setText(label);
				}
				// The anonymous listener passes the view to handleClick, which turns it into the
				// button's cache id.
				button.setOnClickListener(new OnClickListener() {public void onClick(View view) {handleClick(view);}});
				linearLayout.addView(button);

				returnView = button;
			}

			//*************************************************
			// Add layout to linear layout
			//*************************************************

			this.addView(linearLayout);
		}

		// The caller gets the value widget, not the row layout; setLabel1FixedWidth relies on its
		// parent being that row layout.
		return returnView;
	}

	//*******************************************************************

	void createDivider(Context context)
	{
		if (context != null)
		{
			ImageView imageView = new ImageView(context);
			// The divider is a green bar exactly divHeight pixels tall, with row margins on all
			// four sides.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					divHeight);
			params.setMargins(rowHorMargin, rowVerMargin, rowHorMargin, rowVerMargin);
			imageView.setLayoutParams(params);
			imageView.setBackgroundColor(Color.GREEN);
			this.addView(imageView);
		}
	}

	//*******************************************************************

	void createRows(Context context, boolean vertical)
	{
		if (dataTypeCache != null)
		{
			int numDataTypes = dataTypeCache.getNumDataTypes();

			View view;

			// Rows are added in cache index order, and a divider follows any row whose divider
			// flag is set.
			for (int i=0; i<numDataTypes; i++)
			{
				// label2 only has an effect for edit-text rows.
				view = createRow(context, dataTypeCache.getDataTypeLabelByIndex(i), dataTypeCache.getDataTypeLabel2ByIndex(i), dataTypeCache.getViewTypeByIndex(i), vertical);
				// Storing the view under the same index lets the id-based methods find it later.
				dataTypeCache.setViewByIndex(i, view);
				if (dataTypeCache.getDividerByIndex(i))
					createDivider(context);
			}
		}
	}
	void createRows(Context context)
	{
		// Rows default to horizontal layout.
		createRows(context, false);
	}

	//*******************************************************************

	void setRowValue(int id, String value)
	{
		if (dataTypeCache != null)
		{
			View view = dataTypeCache.getView(id);
			if (view != null)
			{
				// EditText and Button both extend TextView, so edit fields and button captions are
				// set here too.
				if (view instanceof TextView)
				{
					TextView textView = (TextView)view;
					// A null or empty value shows the cache's per-id placeholder from
					// getDataTypeNullValue instead.
					if (value != null && !value.isEmpty())
						textView.setText(value);
					else
						textView.setText(dataTypeCache.getDataTypeNullValue(id));
				}
			}
		}
	}

	//*******************************************************************

	void setRowLabel2(int id, String value)
	{
		// Only the cache changes; this method touches no view.
		if (dataTypeCache != null)
			dataTypeCache.setDataTypeLabel2(id, value);
	}

	//*******************************************************************

	String getRowValue(int id)
	{
		String returnVal = null;
		if (dataTypeCache != null)
		{
			View view = dataTypeCache.getView(id);
			if (view != null)
			{
				if (view instanceof TextView)
				{
					TextView textView = (TextView)view;
					// For an edit field this is the user's current input, and for a button it is
					// its caption.
					returnVal = textView.getText().toString();
				}
			}
		}
		return returnVal;
	}

	//*******************************************************************

	View getRowView(int id)
	{
		return dataTypeCache.getView(id);
	}

	//*******************************************************************

	void setLabel1FixedWidth(int id, int width)
	{
		View view = dataTypeCache.getView(id);
		// Any TextView subclass passes, Button included, since EditText and Button both extend
		// TextView.
		if (view instanceof TextView || view instanceof EditText)
		{
			View parent = (View)view.getParent();
			if (parent instanceof LinearLayout)
			{
				// Child 0 is taken as the label, which holds only when the row was built with a
				// non-empty label; otherwise child 0 is the value view.
				TextView textView = (TextView)((LinearLayout)parent).getChildAt(0);
				// Giving several rows the same pixel width lines their labels up in one column,
				// and END gravity right-aligns each label against its value.
				textView.setWidth(width);
				textView.setGravity(Gravity.END);
			}
		}
	}

	//*******************************************************************

	void setLabel2AlignedLeft(int id)
	{
		View view = dataTypeCache.getView(id);
		if (view instanceof TextView)
		{
			TextView textView = (TextView)view;
			// Replaces the END gravity that createRow sets on values in horizontal rows.
			textView.setGravity(Gravity.LEFT);
		}
	}

	//*******************************************************************

	void setEditTextInputType(int id, int type)
	{
		View view = dataTypeCache.getView(id);
		if (view instanceof EditText)
		{
			EditText editText = (EditText)view;
			editText.setInputType(type);
			// When the number class bit is set, as in TYPE_CLASS_NUMBER combined with a decimal
			// flag, setRawInputType then replaces only the type integer, keeping the key listener
			// chosen by setInputType.
			if ((type & InputType.TYPE_CLASS_NUMBER) > 0)
				editText.setRawInputType(Configuration.KEYBOARD_12KEY);
		}
	}

	//*******************************************************************

	static void setDims(int inRowHorMargin, int inRowVerMargin, int inLabelHorMargin, int inDivHeight)
	{
		// These values are static, so one call sets the pixel margins and divider height for every
		// DataView.
		rowHorMargin = inRowHorMargin;
		rowVerMargin = inRowVerMargin;
		labelHorMargin = inLabelHorMargin;
		divHeight = inDivHeight;
	}
	/**
	 * All four are zero until setDims runs.
	 */
	static int rowHorMargin, rowVerMargin, labelHorMargin, divHeight;

	//*******************************************************************

	static void setTextDims(float inTextSize, int inTextHorMargin, int inTextVerMargin)
	{
		// textSize is in pixels, because createRow applies it with COMPLEX_UNIT_PX.
		textSize = inTextSize;
		textHorMargin = inTextHorMargin;
		textVerMargin = inTextVerMargin;
	}
	static float textSize;
	static int textHorMargin, textVerMargin;
}
