/*
 * Loads classes and resources from update dex files before falling back to the host app's loader.
 * The constructor passes the system class loader to the base class as parent, so parent-first
 * delegation only reaches system and boot classes. findClass then searches the update dex path and
 * finally asks the saved host loader. getResource and getResources follow the same system, update,
 * host order, and the plural form chains three enumerations through the inner
 * CompositeEnumeration.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class HotFixClassLoader extends BaseDexClassLoader {
    /**
     * The app's original loader, asked last for classes and resources; it is not the delegation
     * parent.
     */
    private final ClassLoader hostLoader;

    public HotFixClassLoader(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        //HotFixClassLoader will not perform findClass before boot class loader
        super(dexPath, optimizedDirectory, librarySearchPath, ClassLoader.getSystemClassLoader());
        this.hostLoader = parent;
    }

    @Override
    protected final Class<?> findClass(String className) throws ClassNotFoundException{
        Class<?> clazz = null;
        try {
            // Throws when the class is not in the update dex files, and the catch turns that into
            // null so the host loader is tried next; a class present in both the update and the
            // host resolves to the update copy.
            clazz = super.findClass(className);
        } catch (ClassNotFoundException ignored) {
            //不在更新包中的类交给宿主ClassLoader加载
        }
        if (clazz != null) {
            return clazz;
        }

        // A ClassNotFoundException from the host loader reaches the caller, meaning no source had
        // the class.
        return hostLoader.loadClass(className);
    }

    //依次从系统、更新包、宿主ClassLoader中查找资源
    @Override
    public final URL getResource(String resourcesName) {
        // The loader that defined Object is asked first, so its resources win over copies in the
        // update package or the host.
        URL resourcesUrl = Object.class.getClassLoader().getResource(resourcesName);
        if (resourcesUrl != null) {
            return resourcesUrl;
        }

        resourcesUrl = findResource(resourcesName);
        if (resourcesUrl != null) {
            return resourcesUrl;
        }

        return hostLoader.getResource(resourcesName);
    }

    //按系统、更新包、宿主ClassLoader的顺序合并资源
    @Override
    public final Enumeration<URL> getResources(String resourcesName) throws IOException {
        // Any of the three may be empty, and CompositeEnumeration skips null slots as well as
        // empty ones.
        Enumeration<URL>[] enumerations = new Enumeration[3];
        enumerations[0] = Object.class.getClassLoader().getResources(resourcesName);
        enumerations[1] = findResources(resourcesName);
        enumerations[2] = hostLoader.getResources(resourcesName);

        return new CompositeEnumeration<>(enumerations);
    }

    final class CompositeEnumeration<E> implements Enumeration<E> {

        /**
         * Index of the enumeration being drained; it only moves forward, so an exhausted source is
         * not revisited.
         */
        private int currentIndex = 0;

        private Enumeration<E>[] enumerations;

        public CompositeEnumeration(Enumeration<E>[] enumerations) {
            this.enumerations = enumerations;
        }

        @Override
        public final boolean hasMoreElements() {
            // Traverse till we find a sequence with elements.
            while (currentIndex < enumerations.length) {
                if (enumerations[currentIndex] != null && enumerations[currentIndex].hasMoreElements()) {
                    return true;
                } else {
                    currentIndex++;
                }
            }
            // If we come here then we have exhausted all enumerations.
            return false;
        }

        @Override
        public final E nextElement() {
            if (!hasMoreElements()) {
                throw new NoSuchElementException();
            }
            // hasMoreElements has just moved currentIndex onto a non-empty enumeration, so this
            // index is in range.
            return enumerations[currentIndex].nextElement();
        }
    }
}
