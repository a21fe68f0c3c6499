package com.jalleza.netlogger;

import android.view.View;

/**
 * One row definition: labels, the text shown when there is no value, the view type, the divider
 * flag and the view once created.
 */
class DataType {
    String label = null;
    String label2 = null;   // 2nd text item to be displayed underneath stored value.
    int dataId = 0;  // ID for use by upper layer
    String nullValue = null;    // Text to display if no value
    eViewType viewType = eViewType.LABEL;
    boolean divider = false;
    View view = null;

    DataType(int id, String name, String name2, String nullValue_, eViewType viewType_, boolean divider_) {
        label = name;
        // LABEL and EDIT_TEXT labels get a trailing colon unless one is present, so "Speed"
        // becomes "Speed:". BUTTON labels and a null label are left unchanged.
        if ((viewType_ == eViewType.LABEL) || (viewType_ == eViewType.EDIT_TEXT)) {
            if ((label != null) && !label.endsWith(":")) {
                label += ":";
            }
        }
        label2 = name2;
        dataId = id;
        nullValue = nullValue_;
        viewType = viewType_;
        divider = divider_;
    }

    enum eViewType {LABEL, EDIT_TEXT, BUTTON}
}
