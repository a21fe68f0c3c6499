/*
 * Keeps a fixed-capacity, ordered list of DataType row definitions and looks them up either by
 * data ID or by position. addDataType appends entries in display order and none are ever removed,
 * so position equals insertion order. Lookups by ID or by view remember the last slot they found
 * in currentIndex, which lets repeated access to the same row skip the linear search. Every method
 * except getNumDataTypes is synchronized on the cache.
 */
package com.jalleza.netlogger;

import android.view.View;

public class DataTypeCache {
    /**
     * Only slots 0 to numDataTypes-1 are filled; the rest stay null.
     */
    private DataType dataTypes[] = null;
    private int numDataTypes = 0;
    private int maxNumDataTypes = 0;
    /**
     * Slot of the most recent ID or view hit; it starts at 0.
     */
    private int currentIndex = 0;

    DataTypeCache(int maxNumDataTypes_) {
        maxNumDataTypes = maxNumDataTypes_;
        dataTypes = new DataType[maxNumDataTypes];
    }

    /**
     * Checks the remembered slot first, then scans the filled slots in order. Example with
     * DataScreen's rows: ID 5 sits in slot 4, so after a lookup of ID 1 it scans slots 0 to 4 and
     * remembers 4, and a second lookup of 5 returns 4 at once. If no slot holds the ID,
     * currentIndex stays unchanged and the previously found slot is returned. At least one entry
     * must exist, because slot currentIndex is read first.
     */
    private synchronized int getDataTypeIndex(int id) {
        if (dataTypes[currentIndex].dataId != id) {
            // Not same as last ?
            // Search for dataId in array
            int i = 0;
            do {
                if (dataTypes[i].dataId == id) {
                    currentIndex = i;
                    break;
                }
                i++;
            } while (i < numDataTypes);
        }
        return currentIndex;
    }

    synchronized String getDataTypeLabel(int id) {
        return dataTypes[getDataTypeIndex(id)].label;
    }

    synchronized String getDataTypeLabel2(int id) {
        return dataTypes[getDataTypeIndex(id)].label2;
    }

    synchronized void setDataTypeLabel2(int id, String string) {
        dataTypes[getDataTypeIndex(id)].label2 = string;
    }

    /**
     * The ByIndex methods take a position, check it against the filled count, and return null,
     * LABEL or false when it is out of range.
     */
    synchronized String getDataTypeLabelByIndex(int index) {
        // WARNING : Index is not data ID (i.e. E_DT_XXX)
        if ((index >= 0) && (index < numDataTypes)) {
            return dataTypes[index].label;
        } else {
            return null;
        }
    }

    synchronized String getDataTypeLabel2ByIndex(int index) {
        // WARNING : Index is not data ID (i.e. E_DT_XXX)
        if ((index >= 0) && (index < numDataTypes)) {
            return dataTypes[index].label2;
        } else {
            return null;
        }
    }

    synchronized String getDataTypeNullValue(int id) {
        return dataTypes[getDataTypeIndex(id)].nullValue;
    }

    synchronized DataType.eViewType getViewTypeByIndex(int index) {
        DataType.eViewType result = DataType.eViewType.LABEL;
        // WARNING : Index is not data ID (i.e. E_DT_XXX)
        if ((index >= 0) && (index < numDataTypes)) {
            result = dataTypes[index].viewType;
        }
        return result;
    }

    synchronized boolean getDividerByIndex(int index) {
        boolean result = false;
        // WARNING : Index is not data ID (i.e. E_DT_XXX)
        if ((index >= 0) && (index < numDataTypes)) {
            result = dataTypes[index].divider;
        }
        return result;
    }

    /**
     * Reverse lookup by view identity (==) that remembers the matched slot. It returns 0 for a
     * null view or when nothing matches, so IDs in use should be non-zero, as DataScreen's are
     * (they start at 1).
     */
    synchronized int getId(View view_) {
        int id = 0;
        if (view_ != null) {
            if (dataTypes[currentIndex].view != view_) {
                // Search for view in array
                int i = 0;
                do {
                    if (dataTypes[i].view == view_) {
                        id = dataTypes[i].dataId;
                        currentIndex = i;
                        break;
                    }
                    i++;
                } while (i < numDataTypes);
            } else {
                id = dataTypes[currentIndex].dataId;
            }
        }
        return id;
    }

    synchronized View getView(int id) {
        return dataTypes[getDataTypeIndex(id)].view;
    }

    /**
     * Positions out of range are ignored without error.
     */
    synchronized void setViewByIndex(int index, View view_) {
        // WARNING : Index is not data ID (i.e. E_DT_XXX)
        if ((index >= 0) && (index < numDataTypes)) {
            dataTypes[index].view = view_;
        }
    }

    int getNumDataTypes() {
        return numDataTypes;
    }

    /**
     * Appends a LABEL row with no second label; the DataType constructor adds a colon to LABEL and
     * EDIT_TEXT labels that lack one. Adding beyond the capacity set in the constructor throws
     * IndexOutOfBoundsException.
     */
    synchronized void addDataType(int dataId_, String label_, String nullValue_, boolean divider_) {
        if (numDataTypes < maxNumDataTypes) {
            dataTypes[numDataTypes] = new DataType(dataId_, label_, null, nullValue_, DataType.eViewType.LABEL, divider_);
            numDataTypes++;
        } else {
            throw new IndexOutOfBoundsException("dataType array not large enough.");
        }
    }

    /**
     * Same as above, but with the view type chosen by the caller.
     */
    synchronized void addDataType(int dataId_, String label_, String nullValue_, DataType.eViewType viewType_, boolean divider_) {
        if (numDataTypes < maxNumDataTypes) {
            dataTypes[numDataTypes] = new DataType(dataId_, label_, null, nullValue_, viewType_, divider_);
            numDataTypes++;
        } else {
            throw new IndexOutOfBoundsException("dataType array not large enough.");
        }
    }

    synchronized void addDataType(int dataId_, String label_, String label2_, String nullValue_, DataType.eViewType viewType_, boolean divider_) {
        if (numDataTypes < maxNumDataTypes) {
            dataTypes[numDataTypes] = new DataType(dataId_, label_, label2_, nullValue_, viewType_, divider_);
            numDataTypes++;
        } else {
            throw new IndexOutOfBoundsException("dataType array not large enough.");
        }
    }
}
