package com.jalleza.netlogger;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps up to maxValuesPerKey string values a key, the most recent first; when a key is full its
 * oldest value goes. The values live in the app's private storage under the name given, one
 * preference a key holding its values a line each, and are read back when the manager is made.
 */
class KeyValueMgr {
    private SharedPreferences preferences = null;
    private int maxValuesPerKey = 0;
    private HashMap<String, ArrayList<String>> values = new HashMap<String, ArrayList<String>>();

    KeyValueMgr(String name, int maxValuesPerKey) {
        this.maxValuesPerKey = maxValuesPerKey;
        preferences = AndroidUtils.getInstance().getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);

        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            ArrayList<String> list = new ArrayList<String>();
            for (String value : entry.getValue().toString().split("\n")) {
                list.add(value);
            }
            values.put(entry.getKey(), list);
        }
    }

    synchronized String getMostRecentValueForKey(String key) {
        return getValueForKeyAtIndex(key, 0);
    }

    /**
     * The value becomes the most recent for the key. exists says it is stored already, so it is
     * moved to the front rather than stored a second time. write says whether the key is written
     * to storage now (1) or kept in memory only (0).
     */
    synchronized void setValueForKey(String key, String value, int write, boolean exists) {
        ArrayList<String> list = values.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            values.put(key, list);
        }
        if (exists) {
            list.remove(value);
        }
        list.add(0, value);
        while (list.size() > maxValuesPerKey) {
            list.remove(list.size() - 1);
        }
        if (write == 1) {
            writeKey(key);
        }
    }

    synchronized boolean valueExists(String key, String value) {
        return values.containsKey(key) && values.get(key).contains(value);
    }

    synchronized int getNumberOfValues(String key) {
        return values.containsKey(key) ? values.get(key).size() : 0;
    }

    /**
     * Index 0 is the most recent. Null when the key has no value at the index.
     */
    synchronized String getValueForKeyAtIndex(String key, int index) {
        ArrayList<String> list = values.get(key);
        return (list != null && index >= 0 && index < list.size()) ? list.get(index) : null;
    }

    /**
     * False when the key has no value at the index.
     */
    synchronized boolean delValueForKeyAtIndex(String key, int index) {
        if (getValueForKeyAtIndex(key, index) == null) {
            return false;
        }
        values.get(key).remove(index);
        writeKey(key);
        return true;
    }

    private void writeKey(String key) {
        if (values.get(key).isEmpty()) {
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().putString(key, TextUtils.join("\n", values.get(key))).commit();
        }
    }
}
