/*
 * Checks KeyValueMgr's list of values for one key: newest first, each value held once, capped at
 * the size given. It also covers deletes and reading back by a new instance under the same name.
 */
package com.jalleza.netlogger;

import static org.junit.Assert.*;

import org.junit.Test;

public class KeyValueMgrTest extends AppTestBase {
    static String values(KeyValueMgr kvm) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < kvm.getNumberOfValues("k"); i++) {
            s.append(kvm.getValueForKeyAtIndex("k", i)).append(',');
        }
        return s.toString();
    }

    @Test
    public void valuesAreKeptMostRecentFirstOnceEachUpToTheCapAndReadBack() {
        start();
        KeyValueMgr kvm = new KeyValueMgr("test", 3);
        StringBuilder states = new StringBuilder();
        for (String v : new String[] {"a", "b", "a", "c", "d"}) {
            // 1 also stores the value, and a value already present moves to the front instead of
            // being added twice.
            kvm.setValueForKey("k", v, 1, kvm.valueExists("k", v));
            states.append(values(kvm)).append('|');
        }
        // Adding a again gives a,b rather than a,b,a; adding d to c,a,b drops b, the oldest, at
        // the cap of 3.
        assertEquals("a,|b,a,|a,b,|c,a,b,|d,c,a,|", states.toString());
        // Index 3 is past the three values held, so nothing is deleted.
        assertFalse(kvm.delValueForKeyAtIndex("k", 3));
        assertTrue(kvm.delValueForKeyAtIndex("k", 1));
        kvm.setValueForKey("k", "e", 0, false); // memory only
        assertEquals("e,d,a,", values(kvm));

        KeyValueMgr readBack = new KeyValueMgr("test", 3);
        // The new instance sees only what was stored: e was added in memory only, and c was
        // deleted.
        assertEquals("d,a,", values(readBack));
        assertEquals("d", readBack.getMostRecentValueForKey("k"));
        readBack.delValueForKeyAtIndex("k", 0);
        readBack.delValueForKeyAtIndex("k", 0);
        // Once both stored values are deleted, a fresh instance finds none.
        assertEquals(0, new KeyValueMgr("test", 3).getNumberOfValues("k"));
    }
}
