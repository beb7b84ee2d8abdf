/*
 * Keeps an in-memory two-level table from a key and a sub-key to an int state. A missing pair
 * reads as 0. Each method catches and discards any exception, so a failed call leaves the table as
 * it was and the getter falls back to 0.
 */
package com.sellevan.igo.entity;

import java.util.Hashtable;

public class CheckInfo {
    /**
     * The outer Hashtable is keyed by key and the inner one by subKey. Hashtable rejects null
     * keys, so a null argument throws inside the try block and the call quietly does nothing.
     */
    private Hashtable<String, Hashtable<String, Integer>> S_DATA = new Hashtable<String, Hashtable<String, Integer>>();

    /**
     * Returns the stored state, or 0 when key or subKey is absent or null. A stored 0 cannot be
     * told apart from a missing entry.
     */
    public int getCheckedState(String key, String subKey) {
        try {
            if (S_DATA.containsKey(key)) {
                Hashtable<String, Integer> temp = S_DATA.get(key);
                if (temp != null) {
                    if (temp.containsKey(subKey)) {
                        return temp.get(subKey);
                    }
                }
            }
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Creates the inner table the first time key is used, then overwrites any earlier state for
     * subKey.
     */
    public void add(String key, String subKey, int state) {
        try {
            if (!S_DATA.containsKey(key)) {
                S_DATA.put(key, new Hashtable<String, Integer>());
            }

            Hashtable<String, Integer> temp = S_DATA.get(key);
            if (temp != null) {
                temp.put(subKey, state);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the sub-key entry is dropped: the inner table stays in place even when empty, so key
     * remains present.
     */
    public void remove(String key, String subKey) {
        try {
            if (S_DATA.containsKey(key)) {
                Hashtable<String, Integer> temp = S_DATA.get(key);
                if (temp != null) {
                    temp.remove(subKey);
                }
            }
        } catch (Exception e) {
        }
    }
}
