/*
 * Records, in memory, which sub-keys have been added under each key, and reports whether a pair is
 * present. Each method catches and discards any exception.
 */
package com.sellevan.igo.entity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class InterestingAccusationInfo {
    /**
     * Backed by ArrayLists, so duplicate adds are kept as separate entries.
     */
    private Hashtable<String, List<String>> S_DATA = new Hashtable<String, List<String>>();

    /**
     * Returns false when key is unknown or null; the null case throws inside the try block and is
     * caught.
     */
    public boolean isReported(String key, String subKey) {
        try {
            if (S_DATA.containsKey(key)) {
                List<String> temp = S_DATA.get(key);
                if (temp != null) {
                    return temp.contains(subKey);
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Appends the sub-key even if it is already listed under key.
     */
    public void add(String key, String subKey) {
        try {
            if (!S_DATA.containsKey(key)) {
                S_DATA.put(key, new ArrayList<String>());
            }

            List<String> temp = S_DATA.get(key);
            if (temp != null) {
                temp.add(subKey);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes only the first occurrence, so after two adds of one pair a single remove still
     * leaves isReported returning true.
     */
    public void remove(String key, String subKey) {
        try {
            if (S_DATA.containsKey(key)) {
                List<String> temp = S_DATA.get(key);
                if (temp != null) {
                    temp.remove(subKey);
                }
            }
        } catch (Exception e) {
        }
    }
}
