/*
 * Intercepts layout inflation and builds views by reflection, so that skin fixes can be applied to
 * each created view. The four-argument onCreateView asks PluginManager and CommonUtils whether to
 * take over. If it does, it resolves the tag name, trying bare names under three platform
 * packages, and instantiates the view through a cached (Context, AttributeSet) constructor. It
 * then passes the view to SkinUtils for text-handle and dynamic-text handling. Returning null at
 * any step leaves creation to the inflater's default path.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.CommonUtils;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.lang.reflect.Constructor;
import java.util.WeakHashMap;

public class SkinFactory2 implements LayoutInflater.Factory2 {
    /**
     * Caches constructors by full class name. A WeakHashMap may drop an entry once its key string
     * is no longer strongly referenced, and the lookup is then repeated. Failed lookups are never
     * cached, so a missing class is looked up again on every attempt.
     */
    private final WeakHashMap<String, Constructor<? extends View>> constructorHashMap = new WeakHashMap<>();
    private final Class<?>[] constructClasses = new Class[]{Context.class, AttributeSet.class};
    /**
     * The first prefix whose class loads and constructs wins. For example, "WebView" fails under
     * android.widget. and resolves as android.webkit.WebView.
     */
    private final String[] typeViews = {"android.widget.", "android.webkit.", "android.app."};
    private static final String LOG_PREFIX = "[SkinFactory2] ";
    private static final String TAG = "SkinFactory2";
    private final String pluginKey;

    public SkinFactory2(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    @Override
    public View onCreateView(String name,
                             Context context, AttributeSet attrs) {
        // This three-argument variant never creates views; only the Factory2 variant does.
        return null;
    }

    @Override
    public View onCreateView(View parent, String name,
                             Context context, AttributeSet attrs) {
        if (!shouldCreateBySelf(context)) {
            PluginLogger.detail(LOG_PREFIX + "shouldCreateBySelf is false, return null");
            return null;
        }
        return createViewBySelf(name, context, attrs);
    }

    private boolean shouldCreateBySelf(Context context) {
        // While the plugin's skin is applied, views are always created here. Otherwise CommonUtils
        // decides per context.
        if (PluginManager.getInstance(pluginKey).getApplySkin()) {
            return true;
        }

        return !CommonUtils.skipCreateBySelf(context);
    }

    private View createViewBySelf(String name, Context context,
                                  AttributeSet attrs) {
        PluginLogger.detail(LOG_PREFIX + "createViewBySelf View: " + name);
        View view = null;

        view = createViewFromTag(name, context, attrs);
        // For a bare name such as "Button", this tries the unprefixed name after every prefix has
        // failed.
        if (view == null) {
            view = createViewFromReflect(name, context, attrs);
        }

        if (view == null) {
            return null;
        }

        // Post-processing runs only on views built here, never on those left to the inflater.
        SkinUtils.fixTextSelectHandleBug(view, pluginKey);
        // fix 手动设置的java代码动态字体
        SkinUtils.dynamicText(view, attrs, pluginKey);
        return view;
    }

    private View createViewFromTag(String name, Context context,
                                   AttributeSet attrs) {
        // A dotted name such as "android.view.SurfaceView" is already fully qualified and is
        // loaded as it is.
        if (-1 != name.indexOf('.')) {
            return createViewFromReflect(name, context, attrs);
        }

        View view = null;
        for (String prefix : typeViews) {
            view = createViewFromReflect(prefix + name, context, attrs);
            if (view != null) {
                break;
            }
        }

        return view;
    }

    private View createViewFromReflect(String name, Context context,
                                       AttributeSet attrs) {
        Constructor<? extends View> constructor = getReflectViewConstructor(context, name);
        if (constructor == null) {
            return null;
        }
        try {
            // Any exception from the view's constructor is swallowed and yields null, which lets
            // the next prefix or the inflater try.
            return constructor.newInstance(context, attrs);
        } catch (Exception e) {
            // instantiation failed, fall through to null
        }
        return null;
    }

    private Constructor<? extends View> getReflectViewConstructor(Context context, String viewName) {
        Constructor<? extends View> constructor = constructorHashMap.get(viewName);
        if (constructor == null) {
            try {
                // Loads the class through the context's class loader. asSubclass throws
                // ClassCastException for a class that is not a View, and the Throwable branch
                // below catches it.
                final Class<? extends View> clazz = context.getClassLoader().loadClass(viewName)
                        .asSubclass(View.class);

                // Requires a public constructor taking exactly (Context, AttributeSet). Without
                // one, NoSuchMethodException is logged and null is returned.
                constructor = clazz.getConstructor(constructClasses);

                constructorHashMap.put(viewName, constructor);
            } catch (ClassNotFoundException e) {
                PluginLogger.d(TAG, "getReflectViewConstructor: ClassNotFound " + viewName);
            } catch (NoSuchMethodException e) {
                PluginLogger.d(TAG, "getReflectViewConstructor: NoSuchMethod " + viewName);
            } catch (Throwable throwable) {
                PluginLogger.d(TAG, "getReflectViewConstructor: Throwable " + viewName + " " + throwable.getMessage());
            }
        }
        return constructor;
    }
}
