/*
 * Stores configuration as strings in an in-memory two-level table keyed by key and sub-key. Typed
 * setters store the String form of a value, and typed getters parse it back, returning a default
 * when it is absent or unreadable. Every read goes through get, which reads shared preferences
 * only while the database is not ready. The overloads that take no key use
 * ConfigUtils.S_GLOBAL_USER as the key.
 */
package com.sellevan.igo.entity;

import com.sellevan.common.SPConfig;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.utils.ConfigUtils;

import java.util.Hashtable;

public class ConfigInfo {
    /**
     * Values live only in this table; nothing here writes them to shared preferences or to the
     * database.
     */
    private Hashtable<String, Hashtable<String, String>> S_DATA = new Hashtable<String, Hashtable<String, String>>();

    /**
     * Creates the inner table for key on first use and overwrites an existing subKey. A null
     * subKey or value makes Hashtable throw, and the exception is caught, so the write is silently
     * dropped.
     */
    public void put(String key, String subKey, String value) {
        try {
            if (!S_DATA.containsKey(key)) {
                S_DATA.put(key, new Hashtable<String, String>());
            }

            Hashtable<String, String> temp = S_DATA.get(key);
            if (temp != null) {
                temp.put(subKey, value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The shared-preferences fallback is used only when the key has no table and the database is
     * not ready. It reads the flattened key + "_" + subKey that ConfigUtils.setProperty writes. A key that has a table but lacks subKey
     * returns null with no fallback.
     */
    public String get(String key, String subKey) {
        try {
            if (S_DATA.containsKey(key)) {
                Hashtable<String, String> temp = S_DATA.get(key);
                if (temp != null) {
                    return temp.get(subKey);
                }
            }
            if (!IgoApp.getInstance().getSystemInfo().isDBReady()) {
                return SPConfig.getPropertyAsString(IgoApp.getContext(), key + "_" + subKey, null);
            }
        } catch (Exception e) {
        }

        // Reached when the database is ready and key has no table, or when any call above throws,
        // including the IgoApp lookups.
        return null;
    }

    public void setProperty(String key, String subKey, String value) {
        put(key, subKey, value);
    }

    /**
     * A boolean is stored as "true" or "false", which Boolean.parseBoolean reads back unchanged.
     */
    public void setProperty(String key, String subKey, boolean value) {
        setProperty(key, subKey, String.valueOf(value));
    }

    public void setProperty(String key, String subKey, int value) {
        setProperty(key, subKey, String.valueOf(value));
    }

    public void setProperty(String key, String subKey, long value) {
        setProperty(key, subKey, String.valueOf(value));
    }

    /**
     * Falls back to defValue only when get returns null; an empty stored string is returned as it
     * is.
     */
    public String getProperty(String key, String subKey, String defValue) {
        String value = get(key, subKey);
        if (value != null) {
            return value;
        }
        return defValue;
    }

    /**
     * The key defaults to ConfigUtils.S_GLOBAL_USER; the typed no-key overloads below do the same.
     */
    public String getProperty(String subKey, String defValue) {
        return getProperty(ConfigUtils.S_GLOBAL_USER, subKey, defValue);
    }

    /**
     * Boolean.parseBoolean never throws, so defValue is used only for a missing value. Any other
     * text reads as false: a stored "yes" gives false even when defValue is true.
     */
    public boolean getProperty(String key, String subKey, boolean defValue) {
        try {
            String value = get(key, subKey);
            if (value != null) {
                return Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
        }

        return defValue;
    }

    public boolean getProperty(String subKey, boolean defValue) {
        return getProperty(ConfigUtils.S_GLOBAL_USER, subKey, defValue);
    }

    /**
     * Text that does not parse as an int throws NumberFormatException, and defValue is returned.
     * For example, "3000000000" is outside the int range, so it yields defValue.
     */
    public int getProperty(String key, String subKey, int defValue) {
        try {
            String value = get(key, subKey);
            if (value != null) {
                return Integer.parseInt(value);
            }
        } catch (Exception e) {
        }

        return defValue;
    }

    public int getProperty(String subKey, int defValue) {
        return getProperty(ConfigUtils.S_GLOBAL_USER, subKey, defValue);
    }

    /**
     * Same as the int overload but parsed with Long.parseLong, so values up to the long range are
     * accepted.
     */
    public long getProperty(String key, String subKey, long defValue) {
        try {
            String value = get(key, subKey);
            if (value != null) {
                return Long.parseLong(value);
            }
        } catch (Exception e) {
        }

        return defValue;
    }

    public long getProperty(String subKey, long defValue) {
        return getProperty(ConfigUtils.S_GLOBAL_USER, subKey, defValue);
    }
}
