/*
 * Saves and loads a module by reflection over its public fields, inherited ones included, so a
 * subclass only declares fields. Writing picks a put method by each value's runtime class, while
 * reading picks a getter by each field's declared class, so the two must agree for a value to
 * survive a round trip. copy starts from a shallow clone and then gives each HashMap and ArrayList
 * field a container of its own.
 */
package com.netease.mpay.storage.module;

import com.netease.mpay.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A module whose state is its public fields: strings, numbers, booleans, bytes, String lists and
 * String maps, each stored under the field's name. A field missing from the stored map keeps its default.
 */
public abstract class FieldModule extends CloneableModule {

    @Override
    void writeToMap(HashMap map) {
        for (Field field : getClass().getFields()) {
            // Static and transient fields are neither written nor read, so a transient field keeps
            // whatever the object was built with.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            try {
                // A null value matches no branch below and is not written at all.
                Object value = field.get(this);
                if (value instanceof HashMap) {
                    putJsonObject(map, field.getName(), new JSONObject((HashMap) value));
                } else if (value instanceof ArrayList) {
                    putJsonArray(map, field.getName(), new JSONArray((ArrayList) value));
                } else if (value instanceof byte[]) {
                    putBytes(map, field.getName(), (byte[]) value, Encoding.ENCODING_STRING);
                } else if (value instanceof Boolean) {
                    putBoolean(map, field.getName(), (Boolean) value);
                } else if (value instanceof String || value instanceof Number) {
                    // Numbers are stored as decimal text, e.g. an int 3 as "3", and read back by
                    // getIntOr or getLongOr with 0 as the fallback.
                    putString(map, field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                Logger2.logException(e);
            }
        }
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                    || !map.containsKey(field.getName())) {
                continue;
            }
            // The declared type, not the stored value, chooses the branch; a field of any other
            // type is left as it is even when its key is present.
            Class type = field.getType();
            String name = field.getName();
            try {
                if (type == HashMap.class) {
                    HashMap values = new HashMap();
                    JSONObject json = getJsonObjectOr(map, name, new JSONObject());
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Every value is read with optString, so the map holds strings whatever
                        // the JSON held; e.g. a stored number 5 comes back as "5".
                        values.put(key, json.optString(key));
                    }
                    field.set(this, values);
                } else if (type == ArrayList.class) {
                    ArrayList values = new ArrayList();
                    JSONArray json = getJsonArrayOr(map, name, new JSONArray());
                    for (int i = 0; i < json.length(); i++) {
                        values.add(json.optString(i));
                    }
                    field.set(this, values);
                } else if (type == byte[].class) {
                    field.set(this, removeBytes(map, name));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(this, getFlag(map, name));
                } else if (type == int.class || type == Integer.class) {
                    field.set(this, getIntOr(map, name, 0));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, getLongOr(map, name, 0));
                } else if (type == String.class) {
                    field.set(this, removeString(map, name));
                }
            } catch (IllegalAccessException e) {
                Logger2.logException(e);
            }
        }
    }

    @Override
    public CloneableModule copy() {
        CloneableModule copy = cloneShallow();
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // The value is read from the clone, which at this point still points at the
                // original's containers.
                Object value = field.get(copy);
                // Adding to the copy's map or list leaves the original unchanged, though the
                // elements themselves are shared.
                if (value != null && field.getType() == HashMap.class) {
                    field.set(copy, new HashMap((HashMap) value));
                } else if (value != null && field.getType() == ArrayList.class) {
                    field.set(copy, new ArrayList((ArrayList) value));
                }
            } catch (IllegalAccessException e) {
                Logger2.logException(e);
            }
        }
        return copy;
    }
}
