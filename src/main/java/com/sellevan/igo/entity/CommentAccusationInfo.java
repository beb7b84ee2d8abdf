/*
 * Records, in memory, which sub-keys have been added under each key, and answers whether a given
 * pair is present. Each method catches and discards any exception.
 */
package com.sellevan.igo.entity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CommentAccusationInfo {
    /**
     * The values are ArrayLists, so duplicates are kept: adding the same pair twice stores two
     * entries.
     */
    private Hashtable<String, List<String>> S_DATA = new Hashtable<String, List<String>>();

    /**
     * Returns false for an unknown key, and also for a null key, because Hashtable throws and the
     * exception is caught.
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
     * Appends without checking whether the pair is already listed.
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
     * List.remove(Object) deletes only the first match. If add ran twice for a pair, one remove
     * still leaves isReported returning true.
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
