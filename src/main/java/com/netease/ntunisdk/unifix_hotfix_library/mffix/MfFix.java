/*
 * Activates components declared by a patch APK that the host app's manifest lacks, using
 * reflection on framework internals. linkStart reads the "unifix_mf_diff" asset, a JSON object
 * whose "activity", "service", "receiver", "provider" and "meta-data" arrays list the new entries.
 * For each array present it applies, in order: an Instrumentation proxy, an IActivityManager
 * proxy, direct provider installation and receiver registration, and an IPackageManager proxy that
 * substitutes the patch's application meta-data. fix runs linkStart; on failure it unloads the
 * patch dex and records a failure flag in the patch directory. base must be a ContextImpl, since
 * hookInstrumentation reads its mMainThread field.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.PackageUserState;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;

import com.netease.ntunisdk.unifix_hotfix_library.SystemClassLoaderAdder;
import com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.FileProviderHook;
import com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.ReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.ServiceProvider;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileProcessingUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MfFix {
    private final String TAG = "MfFix";
    private Context base;
    private Application application;
    private ClassLoader classLoader;
    /**
     * Cached lazily by getActivityThreadClazz; the lookup is not synchronized, so concurrent first
     * calls may each load it.
     */
    private Class activityThreadClazz;
    /**
     * Holds the first ApplicationInfo returned for this package after its meta-data was replaced;
     * later getApplicationInfo calls through the proxy return this same object.
     */
    private volatile ApplicationInfo applicationInfoTarget;

    public MfFix(Application application, ClassLoader classLoader, Context base) {
        this.application = application;
        this.classLoader = classLoader;
        this.base = base;
    }


    public Class<ActivityThread> getActivityThreadClazz() throws ClassNotFoundException {
        if (activityThreadClazz == null) {
            // Loaded through the given class loader without running static initializers.
            activityThreadClazz = Class.forName("android.app.ActivityThread", false, classLoader);
        }
        return activityThreadClazz;
    }

    /**
     * Collects the value under tag from each array element into a set. A null array gives null,
     * which callers treat as "nothing to do"; an element lacking the key contributes the empty
     * string, because optString returns "" for absent keys.
     */
    public HashSet<String> getDiff(JSONArray jsonArray, String tag) {
        if (jsonArray == null) {
            return null;
        }
        HashSet<String> result = new HashSet<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            String name = jsonObject.optString(tag);
            result.add(name);
        }
        return result;
    }


    /**
     * hook activity manager
     *
     * @param serviceJsonArray  加载服务
     * @param providerJsonArray provider列表
     * @param receiverJsonArray 加载广播
     */
    public boolean hookIActivityManager(JSONArray serviceJsonArray, JSONArray providerJsonArray, JSONArray receiverJsonArray) {
        LogUtil.i("MfFix", "hookIActivityManager");
        try {
            ServiceProvider serviceProvider = new ServiceProvider();
            Class<?> activityManagerNativeClazz;
            Object gDefault;
            String gDefaultTag;
            // From API 26 the singleton lives in ActivityManager.IActivityManagerSingleton;
            // earlier releases keep it in ActivityManagerNative.gDefault. Both are
            // android.util.Singleton instances.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activityManagerNativeClazz = Class.forName("android.app.ActivityManager");
                gDefaultTag = "IActivityManagerSingleton";
            } else {
                activityManagerNativeClazz = Class.forName("android.app.ActivityManagerNative");
                gDefaultTag = "gDefault";
            }
            gDefault = ReflectUtil.getFieldIstance(activityManagerNativeClazz, null, gDefaultTag);
            Class<?> singletonClazz = Class.forName("android.util.Singleton");
            Field mInstanceField = ReflectUtil.getField(singletonClazz, "mInstance");
            mInstanceField.setAccessible(true);
            // The real IActivityManager currently held by the singleton; the proxy forwards to it.
            Object mInstance = mInstanceField.get(gDefault);
            Class<?> iActivityManagerClazz = Class.forName("android.app.IActivityManager", false, classLoader);
            // The handler receives name sets for services, providers and receivers, plus the raw
            // provider array. linkStart passes null for providers, so only service and receiver
            // names reach it from there.
            Object proxy = Proxy.newProxyInstance(
                    classLoader,
                    new Class<?>[]{iActivityManagerClazz},
                    new IActivityManagerProxy(base, mInstance, base.getPackageManager(), serviceProvider,
                            getDiff(serviceJsonArray, "name"), getDiff(providerJsonArray, "name"),
                            getDiff(receiverJsonArray, "name"), providerJsonArray));
            // Swapping mInstance redirects later callers that obtain the activity manager through
            // this singleton.
            mInstanceField.set(gDefault, proxy);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("MfFix", "hookIActivityManager Exception: " + e.getMessage());
            return false;
        }
    }

    public boolean hookInstrumentation(JSONArray jsonArray) {
        LogUtil.i("MfFix", "hookInstrumentation");
        try {
            Class<?> ContextImpl = Class.forName("android.app.ContextImpl", false, classLoader);
            Field mMainThreadField = ContextImpl.getDeclaredField("mMainThread");
            mMainThreadField.setAccessible(true);
            // Reads ActivityThread from base, which only works when base is a ContextImpl.
            Object mainThread = mMainThreadField.get(base);
            Class<?> activityThreadClass = getActivityThreadClazz();
            Field mInstrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            Instrumentation instrumentation = (Instrumentation) mInstrumentationField.get(mainThread);
            InstrumentationProxy instrumentationProxy = new InstrumentationProxy(instrumentation, base.getPackageManager(), jsonArray);
            // ActivityThread uses this field to create and drive activities, so the proxy sees
            // each later activity launch.
            mInstrumentationField.set(mainThread, instrumentationProxy);
            // Callbacks go on application, so they fire for every activity of this process after
            // registration.
            registerActivityLifecycleCallbacks(instrumentationProxy);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("MfFix", "hookInstrumentation Exception: " + e.getMessage());
            return false;
        }
    }


    public void registerActivityLifecycleCallbacks(final InstrumentationProxy instrumentationProxy) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The activity's class name is the key that activityProvider tracks; removing it
                // when the activity is destroyed keeps stale entries from lingering.
                String tag = activity.getClass().getName();
                instrumentationProxy.activityProvider.removeRelativeTag(tag);
            }
        });
    }


    /**
     * hook PackageManager
     *
     * @param apkFile 加载apk路径
     */


    public boolean hookPackageManager(String apkFile) {
        LogUtil.i("MfFix", "hookPackageManager");
        try {
            PackageParser packageParser = new PackageParser();
            // Flags 0 parses the patch APK's manifest; mAppMetaData is the application-level
            // meta-data block, or null if it has none.
            PackageParser.Package pack = packageParser.parsePackage(new File(apkFile), 0);
            final Bundle metaData = pack.mAppMetaData;
            Class<?> activityThreadClass = getActivityThreadClazz();
            Field sPackageManagerField = activityThreadClass.getDeclaredField("sPackageManager");
            sPackageManagerField.setAccessible(true);
            // The static sPackageManager cache is read and replaced, so only code that goes
            // through this ActivityThread field gets the proxy.
            final Object sPackageManager = sPackageManagerField.get(null);
            Class<?> iPackageManagerClazz = Class.forName("android.content.pm.IPackageManager", false, classLoader);
            LogUtil.i("MfFix", "hookPackageManager classLoader " + classLoader.getClass().getName());
            // Intercepts only getApplicationInfo for this app's own package, and only when the
            // patch has meta-data; every other call goes straight to the original binder object.
            Object proxy = Proxy.newProxyInstance(classLoader, new Class<?>[]{iPackageManagerClazz}, (proxy1, method, args) -> {
                LogUtil.i("MfFix", "hookPackageManager method: " + method.getName() + " args: " + Arrays.toString(args));
                if (metaData != null) {
                    if (method.getName().equals("getApplicationInfo")) {
                        if (application.getPackageName().equals((String) args[0])) {
                            ApplicationInfo cached = applicationInfoTarget;
                            // The first call fetches the real info, overwrites its metaData with
                            // the patch bundle and caches it. A null result is not cached, and the
                            // original is queried again for the value to return.
                            if (cached == null) {
                                cached = (ApplicationInfo) method.invoke(sPackageManager, args);
                                if (cached == null) {
                                    return method.invoke(sPackageManager, args);
                                }
                                cached.metaData = metaData;
                                applicationInfoTarget = cached;
                            }
                            return cached;
                        }
                    }
                }
                return method.invoke(sPackageManager, args);
            });
            sPackageManagerField.set(null, proxy);
            return true;
        }  catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("MfFix", "hookPackageManager: " + e.getMessage());
            return false;
        }
    }


    /**
     * Providers are handled before receivers. A failure in providers returns false before any
     * receiver is registered, while null or empty selections simply skip that step.
     */
    public boolean installProviderOrRegisterReceiver(String apkFile, JSONArray providerJsonArray, JSONArray receiveDifferJsonArray) {
        LogUtil.i("MfFix", "installProviderOrRegisterReceiver");
        PackageParser packageParser = new PackageParser();
        PackageParser.Package pack;
        try {
            pack = packageParser.parsePackage(new File(apkFile), 0);
        } catch (PackageParser.PackageParserException e) {
            e.printStackTrace();
            LogUtil.e("MfFix", "parsePackage " + e.getMessage());
            return false;
        }
        ArrayList<PackageParser.Provider> providers = pack.providers;
        ArrayList<PackageParser.Activity> receivers = pack.receivers;
        // Providers are selected by their "authorities" value, receivers by "name"; each is
        // matched exactly against the parsed manifest string.
        HashSet<String> providerDiff = getDiff(providerJsonArray, "authorities");
        if (providerDiff != null && providerDiff.size() > 0) {
            try {
                installProviders(providers, providerDiff);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        HashSet<String> receiverDiff = getDiff(receiveDifferJsonArray, "name");
        if (receiverDiff != null && receiverDiff.size() > 0) {
            try {
                registerReceivers(receivers, receiverDiff);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    public void installProviders(List<PackageParser.Provider> providers, HashSet<String> providerDiff) {
        try {
            LogUtil.i("MfFix", "installProvider");
            // A default PackageUserState and the calling user's id are what generateProviderInfo
            // needs to build a ProviderInfo outside the package manager.
            PackageUserState packageUserState = new PackageUserState();
            int userId = (Integer) ReflectUtil.invokeStaticMethod(Class.forName("android.os.UserHandle", false, classLoader), "getCallingUserId");
            PackageManager packageManager = base.getPackageManager();
            List<ProviderInfo> installProvidersList = new ArrayList<>();
            List<ProviderInfo> fileProviderInfos = new ArrayList<>();
            List<XmlResourceParser> xmlResourceParsers = new ArrayList<>();

            for (PackageParser.Provider p : providers) {
                if (providerDiff.contains(p.info.authority)) {
                    ProviderInfo info = PackageParser.generateProviderInfo(p, 0, packageUserState, userId);
                    // Rewritten from the patch package's name to the running package's name before
                    // being handed to installContentProviders.
                    info.applicationInfo.packageName = base.getPackageName();
                    // FileProvider 通过 meta-data 指定 paths 的 xml 资源
                    if (p.metaData != null && p.metaData.getInt("android.support.FILE_PROVIDER_PATHS") != 0) {
                        int resId = p.metaData.getInt("android.support.FILE_PROVIDER_PATHS");
                        fileProviderInfos.add(info);
                        LogUtil.i("MfFix", "fileprovider resId: " + resId);
                        // The XML is opened from the running package's resources by id, so the id
                        // from the patch manifest must resolve in the host app's resources.
                        xmlResourceParsers.add(packageManager.getXml(base.getPackageName(), resId, base.getApplicationInfo()));
                        info.metaData = new Bundle(p.metaData);
                    }
                    installProvidersList.add(info);
                }
            }
            // FileProviderHook gets the FileProvider entries and their path XML parsers in
            // matching order; it runs before installation even when both lists are empty.
            FileProviderHook fileProviderHook = new FileProviderHook(base, classLoader);
            fileProviderHook.hook(fileProviderInfos, xmlResourceParsers);
            Class<ActivityThread> activityThreadClass = getActivityThreadClazz();
            Object activityThread = ReflectUtil.getFieldIstance(activityThreadClass, null, "sCurrentActivityThread");
            // Calls ActivityThread.installContentProviders on the current thread object, which
            // creates and publishes each listed provider as if the manifest had declared it.
            ReflectUtil.invokeVoidMethod(activityThreadClass, activityThread, "installContentProviders", new Class<?>[]{Context.class, List.class}, new Object[]{base, installProvidersList});
            LogUtil.i("MfFix", "installProviders over");
        } catch (Throwable throwable) {
            // Rethrows any Throwable unchanged without declaring it; the caller catches it as an
            // Exception and returns false.
            throw sneakyThrow(throwable);
        }
    }


    /**
     * Each matching receiver is registered dynamically once per intent filter, so a receiver with
     * two filters gets two separate instances. Each class needs an accessible no-argument
     * constructor.
     */
    public void registerReceivers(ArrayList<PackageParser.Activity> receivers, HashSet<String> receiverDiff) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        LogUtil.i("MfFix", "registerBroadcastReceiver");
        for (PackageParser.Activity activity : receivers) {
            if (receiverDiff.contains(activity.info.name)) {
                for (IntentFilter intentFilter : activity.intents) {
                    Class<?> receiverClazz = Class.forName(activity.info.name, false, classLoader);
                    LogUtil.i("MfFix", "info name: " + activity.info.name);
                    if (intentFilter.countActions() > 0) {
                        LogUtil.i("MfFix", "intentFilter action: " + intentFilter.getAction(intentFilter.countActions() - 1));
                    }
                    BroadcastReceiver broadcastReceiver = (BroadcastReceiver) receiverClazz.newInstance();
                    base.registerReceiver(broadcastReceiver, intentFilter);
                }
            }
        }
        LogUtil.i("MfFix", "registerBroadcastReceiver over");
    }
    /**
     * link
     *
     * @param apkFile 加载apk路径
     */
    public boolean linkStart(String apkFile) {
        LogUtil.i("MfFix", "linkStart: " + apkFile);
        AssetManager assetManager = application.getAssets();
        boolean stopWork = true;
        try {
            // Lists the root of the assets; without an "unifix_mf_diff" entry nothing is hooked
            // and true is returned, so fix reports success.
            String[] files = assetManager.list("");
            if (null == files) {
                return true;
            }
            for (String file : files) {
                if (file.equals("unifix_mf_diff")) {
                    LogUtil.i("MfFix", "real link start");
                    stopWork = false;
                    break;
                } else {
                    // Reset on each non-matching name; it ends false only because the loop breaks
                    // on the match.
                    stopWork = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (stopWork) {
            return true;
        }
        try {
            InputStream inputStream = assetManager.open("unifix_mf_diff");
            // The asset is read as an object and its toString form is parsed as JSON; a null
            // object skips every hook yet still returns true.
            Object jsonObject = FileProcessingUtils.readObject(inputStream);
            if (jsonObject != null) {
                JSONObject json = new JSONObject(jsonObject.toString());
                JSONArray activityJsonArray = json.optJSONArray("activity");
                JSONArray serviceJsonArray = json.optJSONArray("service");
                JSONArray receiverJsonArray = json.optJSONArray("receiver");
                JSONArray providerJsonArray = json.optJSONArray("provider");
                JSONArray metadataJsonArray = json.optJSONArray("meta-data");
                // Hooks run in a fixed order and the first failure returns false. Hooks applied by
                // earlier steps are left in place.
                if (activityJsonArray != null) {
                    boolean hookInstrumentationResult = hookInstrumentation(activityJsonArray);
                    if (!hookInstrumentationResult) {
                        return false;
                    }
                }

                // Receiver names feed both the activity manager proxy here and the receiver
                // registration below.
                if (serviceJsonArray != null || receiverJsonArray != null) {
                    boolean hookIActivityManagerResult = hookIActivityManager(serviceJsonArray, null, receiverJsonArray);
                    if (!hookIActivityManagerResult) {
                        return false;
                    }
                }
                // Providers and receivers both need the parsed APK, so either key triggers this
                // step.
                if (providerJsonArray != null || receiverJsonArray != null) {
                    boolean installProviderOrRegisterReceiverResult = installProviderOrRegisterReceiver(apkFile, providerJsonArray, receiverJsonArray);
                    if (!installProviderOrRegisterReceiverResult) {
                        return false;
                    }
                }
                if (metadataJsonArray != null) {
                    boolean hookPackageManagerResult = hookPackageManager(apkFile);
                    if (!hookPackageManagerResult) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Returns true when linkStart succeeds or finds nothing to do. Otherwise it unloads the patch
     * dex from the application class loader, deletes the config file and saves
     * "application_fix_failed" as 1 in theAPKSODirPath. Errors during that cleanup are only
     * logged.
     */
    public boolean fix(String apkFile, String theAPKSODirPath) {

        if (linkStart(apkFile)) {
            return true;
        }
        try {
            SystemClassLoaderAdder.uninstallPatchDex(application.getClassLoader());
            List<String> fileNames = new ArrayList<>();
            fileNames.add("unifixApkConfig.info");
            FileUtil.deleteFiles(theAPKSODirPath, fileNames);
            FileUtil.saveValue(theAPKSODirPath, "application_fix_failed", Integer.valueOf(1));
        } catch (Throwable throwable) {
            LogUtil.e("MfFix", "mfFix uninstallPatchDex failed" + throwable.getMessage());
        }
        return false;
    }

    // 不声明受检异常而原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
