/*
 * Holds one target object and one Method, both set from elsewhere, and calls that method with no
 * arguments on demand through a lazily created singleton.
 */
package com.netease.mobile.link;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionInvoker {
    public static volatile ReflectionInvoker instance;

    public Object target;

    public Method method;

    public static ReflectionInvoker getInstance() {
        if (instance == null)
            synchronized (ReflectionInvoker.class) {
                // The second null check, made under the class lock, keeps two threads from each
                // creating an instance, and volatile makes the published instance visible to other
                // threads.
                if (instance == null)
                    instance = new ReflectionInvoker();
            }
        return instance;
    }

    public final synchronized void invokeMethod() {
        // If either field is null, the call is skipped; access and invocation errors are logged
        // rather than thrown.
        if (this.target == null)
            return;
        if (this.method == null)
            return;
        try {
            this.method.invoke(this.target, new Object[0]);
        } catch (IllegalAccessException|InvocationTargetException e) {
            MobileLinkLog.error(e);
        }
    }
}
