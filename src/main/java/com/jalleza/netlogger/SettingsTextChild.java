package com.jalleza.netlogger;

/**
 * An entry showing a value as text. An editable one opens editorActivity when clicked.
 */
class SettingsTextChild extends SettingsChild {
    boolean editable = false;
    Class<?> editorActivity = null;
    
    SettingsTextChild(String name, int valueId, boolean editable, Class<?> editorActivity) {
        super(name, valueId);
        this.editable = editable;
        this.editorActivity = editorActivity;
    }
}
