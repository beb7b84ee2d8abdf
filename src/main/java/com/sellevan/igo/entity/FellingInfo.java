/*
 * Keeps an in-memory two-level table from a key and a sub-key to an int. Integer.MAX_VALUE is
 * returned when no value is found, and each method catches and discards any exception.
 */
package com.sellevan.igo.entity;

import java.util.Hashtable;

public class FellingInfo {
    private Hashtable<String, Hashtable<String, Integer>> S_DATA = new Hashtable<String, Hashtable<String, Integer>>();

    /**
     * If key exists but subKey does not, temp.get returns null and unboxing it throws
     * NullPointerException. That exception is caught, so the result is still Integer.MAX_VALUE. A
     * stored Integer.MAX_VALUE looks the same as a missing entry.
     */
    public int getFelling(String key, String subKey) {
        try {
            if (S_DATA.containsKey(key)) {
                Hashtable<String, Integer> temp = S_DATA.get(key);
                if (temp != null) {
                    return temp.get(subKey);
                }
            }
        } catch (Exception e) {
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Creates the inner table on first use of key and overwrites any earlier value for subKey.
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
     * The containsKey check does not change the outcome, since Hashtable.remove of an absent key
     * returns null. The inner table is left in place even when it becomes empty.
     */
    public void remove(String key, String subKey) {
        try {
            if (S_DATA.containsKey(key)) {
                Hashtable<String, Integer> temp = S_DATA.get(key);
                if (temp != null) {
                    if (temp.containsKey(subKey)) {
                        temp.remove(subKey);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
