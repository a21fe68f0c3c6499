/*
 * Base record for one settings row: its display name, the id of its stored value, its lazily built
 * label and value views, and an enabled flag that setEnabled shows as bold or normal label text.
 */
package com.jalleza.netlogger;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

class SettingsChild {
    String name = null;
    TextView nameView = null;
    View valueView = null;
    int valueId = 0;
	boolean enabled = true;
    
    SettingsChild(String name, int valueId) {
        this.name = name;
        this.valueId = valueId;
    }
    
    void setEnabled(boolean e) {
        enabled = e;
        
        if (nameView != null) {
            nameView.setTypeface(null, (enabled ? Typeface.BOLD : Typeface.NORMAL));
        }
    }
}
