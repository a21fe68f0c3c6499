/*
 * One titled section of the settings list, with its cached header view and a fixed-capacity child
 * array filled in order. addChild throws once maxNumChildren is reached, and at once when the
 * capacity given was zero or less.
 */
package com.jalleza.netlogger;

import android.widget.TextView;

class SettingsGroup {
    String name = null;
    TextView nameView = null;
    SettingsChild[] children = null;
    int numChildren = 0;
    private int maxNumChildren = 0;
    
    SettingsGroup(String name, int maxNumChildren) {
        this.name = name;
        
        if (maxNumChildren > 0) {
            children = new SettingsChild[maxNumChildren];
            this.maxNumChildren = maxNumChildren;
        }
    }
    
    void addChild(SettingsChild child) {
        if (numChildren >= maxNumChildren) {
            throw new IndexOutOfBoundsException("children array not large enough.");
        }
        
        children[numChildren] = child;
        numChildren++;
    }
}
