/*
 * Lets the settings list read, write and select stored values by integer id.
 */
package com.jalleza.netlogger;

interface SettingsDataDelegate {
    void setValueId(int valueId);
    void setBooleanValue(int valueId, boolean value);
    void setStringValue(int valueId, String value);
    boolean getBooleanValue(int valueId);
    String getStringValue(int valueId);
}
