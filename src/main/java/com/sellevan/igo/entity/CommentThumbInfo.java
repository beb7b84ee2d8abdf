/*
 * Records, in memory, which sub-keys have been added under each key, and reports whether a pair is
 * present. Each method catches and discards any exception.
 */
package com.sellevan.igo.entity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CommentThumbInfo {
    /**
     * The values are ArrayLists, so adding the same pair twice stores it twice.
     */
    private Hashtable<String, List<String>> S_DATA = new Hashtable<String, List<String>>();

    /**
     * Returns false for an unknown or null key; the null case throws inside the try block and is
     * caught.
     */
    public boolean isThumbed(String key, String subKey) {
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
     * Appends without checking for an existing entry.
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
     * Removes only the first matching entry. A pair added twice still reads as thumbed after one
     * remove.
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
