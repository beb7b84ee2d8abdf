/*
 * Records, in memory, which sub-keys have been added under each key, and reports whether a pair is
 * present. Each method catches and discards any exception.
 */
package com.sellevan.igo.entity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LikeInfo {
    /**
     * Backed by ArrayLists, so adding a pair twice stores two entries.
     */
    private Hashtable<String, List<String>> S_DATA = new Hashtable<String, List<String>>();

    /**
     * Returns false for an unknown key, and for a null key, because the Hashtable exception is
     * caught.
     */
    public boolean isLiked(String key, String subKey) {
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
     * Adds without checking whether the pair is already liked.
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
     * List.remove(Object) drops only the first match. A pair added twice still reads as liked
     * after one remove.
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
