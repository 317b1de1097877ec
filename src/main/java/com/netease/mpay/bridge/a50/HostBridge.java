/*
 * Reaches the host through reflection: invokeHost finds a host class by name and calls its static
 * callHost method, which takes three Strings. It returns the String result, or null when the class
 * or method is missing or the call fails. getSessionId reads the session id property, which
 * defaults to empty.
 */
package com.netease.mpay.bridge.a50;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.SdkBaseUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通信桥接
 */
public abstract class HostBridge {

    /**
     * 通过反射调用宿主提供的接口
     * @param module 模块名
     * @param method 方法名
     * @param param  请求参数
     * @return 返回值
     */
    @SuppressWarnings({"JavaReflectionMemberAccess", "unchecked"})
    static String invokeHost(String module, String method, String param) {
        try {
            Class clazz = Class.forName("com.mumu.nemuinit.NemuInitManager");
            Method callHostMethod = clazz.getMethod("callHost", String.class, String.class, String.class);
            // A null receiver means callHost is invoked as a static method; a non-String result
            // fails the cast and is caught below, giving null.
            Object obj = callHostMethod.invoke(null, module, method, param);
            return (String) obj;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Logger2.error("A50Proxy: ClassNotFoundException, e: " + e);
        } catch (InvocationTargetException e) {
            Logger2.error("A50Proxy: InvocationTargetException, e: " + e);
        } catch (IllegalAccessException e) {
            Logger2.error("A50Proxy: IllegalAccessException, e: " + e);
        } catch (Exception e) {
            Logger2.error("A50Proxy: Exception, e: " + e);
        }
        return null;
    }

    /**
     * 获取 session id
     */
    static String getSessionId() {
        return SdkBaseUtils.getProp("a50_session_id", "");
    }
}
