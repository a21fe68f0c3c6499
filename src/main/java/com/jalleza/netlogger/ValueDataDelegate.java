package com.jalleza.netlogger;

/**
 * What the value editor needs: the id of the value being edited, that value, and the values
 * stored for it before. Keys are the same value ids as SettingsDataDelegate's.
 */
interface ValueDataDelegate {
    int getValueId();
    String getStringValue(int valueId);
    void setStringValue(int valueId, String value);
    int getNumberOfValues(int key);
    String getValueAtIndex(int key, int index);
    boolean deleteValueAtIndex(int key, int index);
    boolean valueAtIndexCanBeDeleted(int key);
    ValueTypeCache getValueTypeCache();
}
