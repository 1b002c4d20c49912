/*
 * Key-value container for parameters, backed by a HashMap and synchronized on that map. Typed put
 * methods box primitives, and typed getters cast stored objects back. Getters return the caller's
 * default when a key is absent or holds null. A Bundle can seed the contents at construction.
 */
package jp.co.velralio.advop.smartapp.common;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ucd")
public class ParamSet {

    /**
     * Every direct access locks on this map. The typed helpers go through get and put, so they
     * share the same lock.
     */
    private final Map<String, Object> mMap = new HashMap<String, Object>();

    public ParamSet() {
        super();
    }

    /**
     * Copies each Bundle entry as-is, including nested Bundles. A null bundle gives an empty set.
     */
    public ParamSet(Bundle bundle) {
        this();
        if (null != bundle) {
            for (String key : bundle.keySet()) {
                mMap.put(key, bundle.get(key));
            }
        }
    }

    public void clear() {
        synchronized (mMap) {
            mMap.clear();
        }
    }

    public boolean containsKey(String key) {
        synchronized (mMap) {
            return mMap.containsKey(key);
        }
    }

    public boolean isEmpty() {
        synchronized (mMap) {
            return mMap.isEmpty();
        }
    }

    public Object get(String key) {
        synchronized (mMap) {
            return mMap.get(key);
        }
    }

    public void put(String key, Object val) {
        synchronized (mMap) {
            mMap.put(key, val);
        }
    }

    public void putBoolean(String key, boolean value) {
        put(key, Boolean.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, Integer.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putStringArray(String key, String[] value) {
        put(key, value);
    }

    public void putParamSet(String key, ParamSet value) {
        put(key, value);
    }

    /**
     * A stored value of another type throws ClassCastException instead of returning the default.
     * For example, an Integer under the key makes this getter fail.
     */
    public boolean getBoolean(String key, boolean defval) {
        Object value = get(key);
        if (null != value) {
            defval = (Boolean) value;
        }
        return defval;
    }

    public int getInt(String key, int defval) {
        Object value = get(key);
        if (null != value) {
            defval = (Integer) value;
        }
        return defval;
    }

    public String getString(String key, String defval) {
        Object value = get(key);
        if (null != value) {
            defval = (String) value;
        }
        return defval;
    }

    public String[] getStringArray(String key, String[] defval) {
        Object value = get(key);
        if (null != value) {
            defval = (String[]) value;
        }
        return defval;
    }

    /**
     * Has no default, so an absent key returns null.
     */
    public ParamSet getParamSet(String key) {
        Object value = get(key);
        return (ParamSet) value;
    }

    public Bundle getBundle(String key) {
        Object value = get(key);
        return (Bundle) value;
    }

    @Override
    public String toString() {
        // Holding the lock keeps the map from changing while its contents are being built into the
        // string.
        synchronized (mMap) {
            return "ParamSet[" + mMap.toString() + "]";
        }
    }

    public Object remove(String k) {
        synchronized (mMap) {
            // Returns the removed value, or null when the key was absent.
            return mMap.remove(k);
        }
    }
}
