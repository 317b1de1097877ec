package com.netease.mpay.storage;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.AesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * How stored modules become bytes and back: Java serialization of their String maps and byte
 * lists, encrypted with a key of the app and the store's name.
 */
public abstract class StorageUtils {

    public static byte[] serializeMap(HashMap map) {
        return serialize(map);
    }

    public static byte[] serializeList(ArrayList list) {
        return serialize(list);
    }

    private static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            Logger2.logException(e);
            return null;
        }
    }

    /** The object that the bytes hold, or null if they hold none. */
    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger2.logException(e);
            return null;
        }
    }

    /** The map itself, once each key and value is checked to be of the given classes. */
    public static HashMap castMap(HashMap map, Class keyClass, Class valueClass) {
        for (Object entry : map.entrySet()) {
            keyClass.cast(((Map.Entry) entry).getKey());
            valueClass.cast(((Map.Entry) entry).getValue());
        }
        return map;
    }

    public static ArrayList castList(ArrayList list, Class itemClass) {
        for (Object item : list) {
            itemClass.cast(item);
        }
        return list;
    }

    /** Copies src[from, to) into dst at dstPos. */
    public static void copyRange(byte[] src, int from, int to, byte[] dst, int dstPos) {
        System.arraycopy(src, from, dst, dstPos, to - from);
    }

    public static byte[] encrypt(byte[] data, Context context, String name) {
        return AesUtil.encrypt(data, key(context, name));
    }

    /** Decrypts what encrypt stored for the same app and name; null if it cannot. */
    public static byte[] loadFromPreference(byte[] data, Context context, String name) {
        return AesUtil.decrypt(data, key(context, name));
    }

    private static String key(Context context, String name) {
        return context.getPackageName() + "/" + name;
    }
}
