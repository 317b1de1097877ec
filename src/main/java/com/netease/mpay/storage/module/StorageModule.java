/*
 * Base for every persisted module: toBytes has the subclass fill a HashMap of string keys to
 * string values and serializes it, and ModuleLoader.parse later deserializes such a map and passes
 * it to readFromMap. The put helpers turn ints, longs, booleans, JSON and nested modules into
 * strings, with byte payloads Base64-encoded per Encoding. The get and remove helpers remove each
 * key as they read it and fall back to a default or null when it is missing or unparsable.
 */
package com.netease.mpay.storage.module;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.StorageUtils;
import com.netease.mpay.widget.Base64Util;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StorageModule {
    /**
     * Selects the text form of byte payloads. STRING uses Base64Util and BINARY uses Base64.
     * Readers must use the same value as the writer.
     */
    public static abstract class Encoding {
        public static int ENCODING_STRING = 0;
        public static int ENCODING_BINARY = 1;
    }

    abstract void writeToMap(HashMap map);

    /**
     * The map is built fresh on each call, so writeToMap only adds entries and never needs to
     * clear it.
     */
    public final byte[] toBytes() {
        HashMap map = new HashMap();
        writeToMap(map);

        return StorageUtils.serializeMap(map);
    }

    abstract void readFromMap(HashMap map, ModuleLoader.LoadContext context);

    /**
     * A stored empty string is returned as is; only a missing or null value yields defaultValue.
     */
    String getStringOr(HashMap map, String key, String defaultValue) {
        String value = (String) map.remove(key);
        return value != null ? value : defaultValue;
    }
    void putString(HashMap map, String key, String value) {
        map.put(key, value);
    }

    void putInt(HashMap map, String key, int value) {
        map.put(key, String.valueOf(value));
    }
    /**
     * For example "42" gives 42, while "4x" or an out-of-range number is logged and yields
     * defaultValue.
     */
    int getIntOr(HashMap map, String key, int defaultValue) {
        String value = (String)map.remove(key);
        int ret = defaultValue;
        if (value != null) {
            try {
                return Integer.valueOf(value);
            } catch (ClassCastException e) {
                Logger2.logException(e);
            } catch (NumberFormatException e) {
                Logger2.logException(e);
            } catch (NullPointerException e) {
                Logger2.logException(e);
            }
        }
        return ret;
    }
    void putLong(HashMap map, String key, long value) {
        map.put(key, String.valueOf(value));
    }
    long getLongOr(HashMap map, String key, long defaultValue) {
        String value = (String)map.remove(key);
        long ret = defaultValue;
        if (value != null) {
            try {
                return Long.valueOf(value);
            } catch (ClassCastException e) {
                Logger2.logException(e);
            } catch (NumberFormatException e) {
                Logger2.logException(e);
            } catch (NullPointerException e) {
                Logger2.logException(e);
            }
        }
        return ret;
    }
    void putBoolean(HashMap map, String key, boolean value) {
        map.put(key, value ? "1" : "0");
    }
    /**
     * Only "1" is true: "0", "true" or any other non-empty text gives false, and a missing or
     * empty value gives defaultValue.
     */
    boolean getBooleanOr(HashMap map, String key, boolean defaultValue) {
        String value = (String)map.remove(key);
        if (!TextUtils.isEmpty(value)) {
            return "1".equals(value);
        }
        return defaultValue;
    }

    void putAllEntries(HashMap map, HashMap source) {
        if (source != null) {
            map.putAll(source);
        }
    }
    void putJsonObject(HashMap map, String key, JSONObject jsonObject) {
        if (jsonObject != null) {
            map.put(key, jsonObject.toString());
        }
    }
    void putJsonArray(HashMap map, String key, JSONArray jsonArray) {
        if (jsonArray != null) {
            map.put(key, jsonArray.toString());
        }
    }
    /**
     * Always uses Base64Util, the same coding removeBytes decodes.
     */
    void putModule(HashMap map, String key, StorageModule module) {
        if (module != null) {
            map.put(key, Base64Util.encode(module.toBytes()));
        }
    }

    void putBytes(HashMap map, String key, byte[] data, int encoding) {
        String result = encodeBytes(data, encoding);
        if (result != null) {
            map.put(key, result);
        }
    }

    /**
     * Strings are stored as their getBytes() bytes and modules as their toBytes() output; nulls
     * and other types are skipped, and if nothing remains no key is written. The byte list is
     * serialized as one blob and then encoded.
     */
    void putStringList(HashMap map, String key, ArrayList list, int encoding) {
        if (list == null) {
            return;
        }
        ArrayList dataList = new ArrayList();
        for (Object obj : list) {
            if (obj != null) {
                if (obj instanceof String) {
                    dataList.add(((String) obj).getBytes());
                } else if (obj instanceof StorageModule) {
                    dataList.add(((StorageModule) obj).toBytes());
                }
            }
        }
        if (dataList.size() > 0) {
            putBytes(map, key, StorageUtils.serializeList(dataList), encoding);
        }
    }

    /**
     * Writes straight into map using the source's own keys, with no prefix, so the target map
     * should hold nothing else. Entries with an empty key or a null module are skipped, and each
     * value must be a StorageModule.
     */
    void putStringMap(HashMap map, HashMap source, int encoding) {
        if (source == null) {
            return;
        }
        for (Object obj : source.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            if (entry != null && !TextUtils.isEmpty((CharSequence) entry.getKey())) {
                StorageModule module = (StorageModule) entry.getValue();
                byte[] data = module != null ? module.toBytes() : null;
                String value = encodeBytes(data, encoding);
                if (value != null) {
                    map.put(entry.getKey(), value);
                }
            }
        }
    }

    String removeString(HashMap map, String key) {
        return (String) map.remove(key);
    }

    byte[] removeBytes(HashMap map, String key) {
        String value = (String)map.remove(key);
        return value != null ? Base64Util.decode(value) : null;
    }

    /**
     * Always returns a list, empty when the key is missing or cannot be decoded; new String(part)
     * mirrors the getBytes() used by putStringList.
     */
    ArrayList removeStringList(HashMap map, String key, int encoding) {
        ArrayList list = new ArrayList();
        ArrayList data = decodeByteList((String)map.remove(key), encoding);
        if (data != null) {
            for (byte[] part : (ArrayList<byte[]>) data) {
                list.add(new String(part));
            }
        }
        return list;
    }

    /**
     * Each part is parsed with tryNew set, so a part that yields no data is dropped; for example
     * three stored parts with one empty give a two-element list.
     */
    ArrayList getModuleList(HashMap map, String key, int encoding,
                            ModuleLoader loader, ModuleLoader.LoadContext context) {
        ArrayList list = new ArrayList();
        ArrayList data = decodeByteList((String)map.remove(key), encoding);
        if (data != null) {
            for (byte[] part : (ArrayList<byte[]>) data) {
                StorageModule module = loader.parse(part, context, true);
                if (module != null) {
                    list.add(module);
                }
            }
        }
        return list;
    }

    /**
     * Unlike the other readers it removes nothing and treats every entry of map as an encoded
     * module, keyed by its map key; values that fail to decode or parse are left out.
     */
    HashMap getModuleMap(HashMap map, int encoding,
                         ModuleLoader loader, ModuleLoader.LoadContext context) {
        HashMap modules = new HashMap();
        for (Object object : map.entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            if (entry == null) {
                continue;
            }

            byte[] data = decodeBytes((String)entry.getValue(), encoding);
            StorageModule module = data == null
                    ? null : loader.parse(data, context, true);

            if (module != null) {
                modules.put(entry.getKey(), module);
            }
        }
        return modules;
    }

    /**
     * Removes key and returns null when it is missing, undecodable or parses to nothing.
     */
    StorageModule getModule(HashMap map, String key, int encoding,
                            ModuleLoader loader, ModuleLoader.LoadContext context) {
        byte[] data = decodeBytes((String)map.remove(key), encoding);
        return data == null ? null
                : loader.parse(data, context, true);
    }

    boolean getFlag(HashMap map, String key) {
        return getBooleanOr(map, key, false);
    }

    /**
     * Malformed JSON is logged and yields defaultValue; the default is returned as passed, so
     * callers give a new object when they need one per read.
     */
    JSONObject getJsonObjectOr(HashMap map, String key, JSONObject defaultValue) {
        try {
            String value = (String) map.remove(key);
            if (value != null) {
                return new JSONObject(value);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return defaultValue;
    }

    /**
     * A null map or empty key returns defaultValue without touching map.
     */
    JSONArray getJsonArrayOr(HashMap map, String key, JSONArray defaultValue) {
        if (map == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            String value = (String) map.remove(key);
            if (value != null) {
                return new JSONArray(value);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return defaultValue;
    }

    /**
     * Any encoding value other than STRING or BINARY gives null, which makes putBytes and
     * putStringMap skip the key.
     */
    private String encodeBytes(byte[] data, int encoding) {
        if (data == null) {
            return null;
        }
        if (Encoding.ENCODING_STRING == encoding) {
            return Base64Util.encode(data);
        } else if (Encoding.ENCODING_BINARY == encoding) {
            return Base64.encodeToString(data, 0);
        }
        return null;
    }

    private byte[] decodeBytes(String data, int encoding) {
        if (data == null) {
            return null;
        }
        if (Encoding.ENCODING_STRING == encoding) {
            return Base64Util.decode(data);
        } else if (Encoding.ENCODING_BINARY == encoding) {
            return Base64.decode(data, 0);
        }
        return null;
    }

    /**
     * Decodes, deserializes to an ArrayList and checks its elements as byte arrays; a class-cast
     * or null-pointer failure is logged and gives null, which callers treat as an empty list.
     */
    private ArrayList decodeByteList(String data, int encoding) {
        try {
            byte[] decodedData = decodeBytes(data, encoding);
            if (decodedData != null) {
                return StorageUtils.castList((ArrayList) StorageUtils.deserialize(decodedData), byte[].class);
            }
        } catch (ClassCastException e) {
            Logger2.logException(e);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }
        return null;
    }
}
