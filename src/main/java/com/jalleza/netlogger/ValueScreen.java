/*
 * Builds an editor for one integer setting. The value id and its ValueType come from the static
 * delegate held by ValueListAdapter. A two-row DataView holds the entry field and the exit button,
 * and a ListView below it shows the earlier values. Tapping a listed value copies it into the
 * field, or in edit mode deletes it through the delegate and refreshes the list. The exit button
 * parses and range-checks the field, and only then stores the value and finishes. Texts, icons and
 * dimensions are static: setText, setIcons and setDims must run before the screen is created.
 */
package com.jalleza.netlogger;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Edits the value whose id the data delegate gives: an entry field, the exit button that stores
 * it, and the values used before, which can be chosen or, in edit mode, deleted.
 */
public class ValueScreen extends Screen implements DataViewDelegate {
    /**
     * These are row ids for the DataView and also the ids that onClick receives.
     */
    static final int E_DT_VALUE = 1;
    static final int E_DT_EXIT = 2;
    /**
     * Menu item id, matched again in onOptionsItemSelected.
     */
    private static final int EDIT_ITEM_ID = 1;
    
    private DataView dataView = null;
    ValueListAdapter listAdapter = null;
    /**
     * Read once in createScreen; onClick and the list click handler both use this copy.
     */
    private int valueId = 0;
    /**
     * The cache must hold a type for valueId, because getValueType returns null otherwise and
     * createScreen reads its title, range and choose text.
     */
    private ValueTypeCache.ValueType valueType = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        createScreen();
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, EDIT_ITEM_ID, Menu.NONE, editText).setIcon(editIcon)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * The edit item turns edit mode on and off; while it is on the item shows the done icon.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == EDIT_ITEM_ID) {
            listAdapter.editMode = !listAdapter.editMode;
            item.setIcon(listAdapter.editMode ? doneIcon : editIcon);
            // Redraws the rows so the delete icons appear or go.
            listAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * The exit button stores a whole number within the type's range and closes the screen;
     * anything else is refused with the invalid value message.
     */
    @Override
    public void onClick(int id) {
        if (id == E_DT_EXIT) {
            try {
                // trim lets surrounding spaces pass, so " 42 " parses to 42. Text such as "4.2",
                // an empty field or a number beyond int range throws and falls through to the
                // message.
                int value = Integer.parseInt(dataView.getRowValue(E_DT_VALUE).trim());
                // Both bounds are inclusive: with min 1 and max 60, 60 is stored and 61 gets the
                // message.
                if (value >= valueType.min && value <= valueType.max) {
                    // The value is stored in canonical form, so "007" is saved as "7".
                    ValueListAdapter.dataDelegate.setStringValue(valueId, String.valueOf(value));
                    finish();
                    return;
                }
            } catch (NumberFormatException e) {
            }
            // Reached both when parsing fails and when the number is out of range; the screen
            // stays open for another try.
            AndroidUtils.getInstance().displayAlertMsg(invalidValueText, true);
        }
    }
    
    private void createScreen() {
        // Declared final so the anonymous click listener below can use it.
        final ValueDataDelegate dataDelegate = ValueListAdapter.dataDelegate;
        valueId = dataDelegate.getValueId();
        valueType = dataDelegate.getValueTypeCache().getValueType(valueId);
        
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.BLACK);
        
        // Capacity 2 matches the two rows added next.
        DataTypeCache dataTypeCache = new DataTypeCache(2);
        dataTypeCache.addDataType(E_DT_VALUE, valueType.title, null, DataType.eViewType.EDIT_TEXT, false);
        dataTypeCache.addDataType(E_DT_EXIT, exitText, null, DataType.eViewType.BUTTON, false);
        dataView = new DataView(this, dataTypeCache);
        dataView.delegate = this;
        mainLayout.addView(dataView);
        // Vertical rows, so the title stands above the field
        dataView.createRows(this, true);
        // Asks for the number keyboard; onClick still checks whatever text is in the field.
        dataView.setEditTextInputType(E_DT_VALUE, InputType.TYPE_CLASS_NUMBER);
        // The field starts at the value stored now.
        dataView.setRowValue(E_DT_VALUE, dataDelegate.getStringValue(valueId));
        
        TextView chooseView = new TextView(this);
        chooseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DataView.textSize);
        chooseView.setTextColor(Color.GREEN);
        chooseView.setText(valueType.chooseText);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                         ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DataView.textHorMargin, DataView.textVerMargin, DataView.textHorMargin, 0);
        mainLayout.addView(chooseView, params);
        
        listAdapter = new ValueListAdapter(this);
        ListView listView = new ListView(this);
        listView.setAdapter(listAdapter);
        // A chosen value goes into the field; in edit mode it is deleted instead.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // editMode is read at click time, so the edit toggle takes effect without
                // rebuilding the listener.
                if (!listAdapter.editMode) {
                    dataView.setRowValue(E_DT_VALUE, dataDelegate.getValueAtIndex(valueId, position));
                } else if (dataDelegate.valueAtIndexCanBeDeleted(valueId)) {
                    // Deletes by position, then notifies the adapter so it re-reads the count and
                    // rows from the delegate.
                    dataDelegate.deleteValueAtIndex(valueId, position);
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        // The list has a fixed height from setDims; listHeight stays 0 until setDims runs.
        mainLayout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
        
        setContentView(mainLayout);
    }
    
    /**
     * Must run before the screen is created. DataView's text dimensions are static, so this also
     * changes them for every other user of DataView.textSize and its margins.
     */
    static void setDims(float textSize, int xMargin, int yMargin, int inListHeight) {
        // The field, the button and the list rows use DataView's text dimensions.
        DataView.setTextDims(textSize, xMargin, yMargin);
        listHeight = inListHeight;
    }
    private static int listHeight = 0;
    
    /**
     * Must run before the screen starts, since these texts feed the menu item, the exit button and
     * the invalid value alert.
     */
    static void setText(String edit, String exit, String invalidValue) {
        editText = edit;
        exitText = exit;
        invalidValueText = invalidValue;
    }
    private static String editText = null;
    private static String exitText = null;
    private static String invalidValueText = null;
    
    /**
     * deleteIcon stays package-visible because ValueListAdapter draws it in its rows.
     */
    static void setIcons(Drawable edit, Drawable done, Drawable delete) {
        editIcon = edit;
        doneIcon = done;
        deleteIcon = delete;
    }
    private static Drawable editIcon = null;
    private static Drawable doneIcon = null;
    static Drawable deleteIcon = null;
}
