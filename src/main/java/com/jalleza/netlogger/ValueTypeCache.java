package com.jalleza.netlogger;

/**
 * Fixed-size table of the value types the value editor knows: what to ask for, and the range
 * allowed. Types are found by value id.
 */
public class ValueTypeCache {
    static class ValueType {
        int valueId = 0;
        String title = null;
        String chooseText = null;
        int min = 0;
        int max = 0;
    }

    private ValueType valueTypes[] = null;
    private int numValueTypes = 0;

    ValueTypeCache(int maxNumValueTypes) {
        valueTypes = new ValueType[maxNumValueTypes];
    }

    /**
     * Throws IndexOutOfBoundsException once capacity is reached. Nothing in the app reads the
     * flag, which is always passed false.
     */
    synchronized void addIntegerValueType(int valueId, String title, String chooseText, boolean flag, int min, int max) {
        if (numValueTypes >= valueTypes.length) {
            throw new IndexOutOfBoundsException("valueType array not large enough.");
        }

        ValueType valueType = new ValueType();
        valueType.valueId = valueId;
        valueType.title = title;
        valueType.chooseText = chooseText;
        valueType.min = min;
        valueType.max = max;
        valueTypes[numValueTypes] = valueType;
        numValueTypes++;
    }

    /**
     * Null when no type has the id.
     */
    synchronized ValueType getValueType(int valueId) {
        for (int i = 0; i < numValueTypes; i++) {
            if (valueTypes[i].valueId == valueId) {
                return valueTypes[i];
            }
        }
        return null;
    }
}
