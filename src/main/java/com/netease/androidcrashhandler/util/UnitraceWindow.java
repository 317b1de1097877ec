package com.netease.androidcrashhandler.util;

import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The process's windows, as the window manager holds them: their root views and, at the same index, their layout
 * params. Empty when they cannot be read.
 */
public class UnitraceWindow {
    public static List<View> getViews() {
        return read("mViews");
    }

    public static List<WindowManager.LayoutParams> getParams() {
        return read("mParams");
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> read(String name) {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField(name);
            field.setAccessible(true);
            return (List<T>) field.get(instance);
        } catch (Exception e) {
            LogUtils.e("trace", "[UnitraceWindow] " + name + " not readable: " + e);
            return new ArrayList<>();
        }
    }
}
