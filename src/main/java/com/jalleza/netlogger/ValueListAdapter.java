/*
 * Lists the earlier values for the value being edited by asking the static data delegate on every
 * call, so the count and rows follow a deletion as soon as the adapter is notified. Each row is a
 * horizontal layout holding the value text and, in edit mode, the delete icon that ValueScreen
 * supplies.
 */
package com.jalleza.netlogger;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The values stored before for the value being edited, the most recent first. In edit mode each
 * row that can be deleted shows the delete icon.
 */
class ValueListAdapter extends BaseAdapter {
    /**
     * Static, as the editor is started by an intent: set once by DataScreen.
     */
    static ValueDataDelegate dataDelegate = null;
    
    /**
     * Toggled by ValueScreen's edit item and read in getView, so rows change only after
     * notifyDataSetChanged.
     */
    boolean editMode = false;
    private Activity activity = null;
    
    ValueListAdapter(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public int getCount() {
        // The count is read fresh under the id of the value being edited. dataDelegate must be set
        // before the list is shown.
        return dataDelegate.getNumberOfValues(dataDelegate.getValueId());
    }
    
    @Override
    public Object getItem(int position) {
        return dataDelegate.getValueAtIndex(dataDelegate.getValueId(), position);
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        TextView valueView = new TextView(activity);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DataView.textSize);
        // The cast holds because the delegate's getValueAtIndex returns a String.
        valueView.setText((String) getItem(position));
        // Weight 1 lets the text take the width the icon leaves, which keeps the icon at the right
        // edge.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        lp.setMargins(DataView.textHorMargin, DataView.textVerMargin, 0, DataView.textVerMargin);
        layout.addView(valueView, lp);
        
        // The deletable check is per value id, not per row, so either every row shows the icon or
        // none does.
        if (editMode && dataDelegate.valueAtIndexCanBeDeleted(dataDelegate.getValueId())) {
            ImageView deleteView = new ImageView(activity);
            deleteView.setImageDrawable(ValueScreen.deleteIcon);
            layout.addView(deleteView);
        }
        
        return layout;
    }
}
