/*
 * Compiles a patch dex file ahead of use and reports the outcome through an optional callback.
 * optimizeDex builds a DexOptWorker whose execute validates the file, works out the odex path with
 * getOdexPath, and then either loads the dex with DexFile.loadDex or hands it to
 * UFClassLoaderCreator.triggerDex2Oat, depending on the API level. The other helpers ask the
 * system package service to compile the dex. triggerBackgroundDexOpt drives triggerSecondaryDexOpt
 * over a raw binder transaction and, on some devices, registerDexModuleWithRetry through a
 * PackageManager built by obtainPackageManager. Those helpers poll for the odex file on disk
 * instead of trusting the system call's return value.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import com.netease.ntunisdk.unifix_hotfix_library.UFClassLoaderCreator;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class DexOptimizer {
    private static final String TAG = "UniFixDexOptimizer";

    /**
     * Returns true only when the compile step finished without throwing. The callback may be null,
     * in which case the return value alone reports the outcome.
     */
    public static boolean optimizeDex(Context context, File dexFile, File outputDir, DexOptCallback callback) {
        return new DexOptWorker(context, dexFile, outputDir, callback).execute();
    }

    /**
     * onDexStart fires once the file passes validation, followed by onDexOptimized on success or
     * onDexFailed when any step throws. A file that fails validation gets onDexFailed without
     * onDexStart.
     */
    public interface DexOptCallback {
        void onDexStart(File dexFile);

        void onDexOptimized(File dexFile, File oatFile);

        void onDexFailed(File dexFile);
    }

    /**
     * Holds the arguments of one optimizeDex call, and execute is its entry point. The static
     * helpers below take everything they need as parameters and share only the cached
     * PackageManager.
     */
    static final class DexOptWorker {

        private final Context context;
        private final File dexFile;
        private final File outputDir;
        private final DexOptCallback callback;

        DexOptWorker(Context context, File dexFile, File outputDir, DexOptCallback callback) {
            this.context = context;
            this.dexFile = dexFile;
            this.outputDir = outputDir;
            this.callback = callback;
        }

        /**
         * Every Throwable is caught here, including linkage or native errors from loading, so a
         * failure shows up as false plus onDexFailed and never as an exception to the caller.
         */
        final boolean execute() {
            try {
                if (!FileUtils.isFileValid(dexFile)) {
                    if (callback != null) {
                        callback.onDexFailed(dexFile);
                    }
                    new IOException("dex file " + dexFile.getAbsolutePath() + " is not exist!");
                    return false;
                } else {
                    Logger2.logInfo(TAG, "doDex2Oat dexFile : " + dexFile.getAbsolutePath());
                }
                if (callback != null) {
                    callback.onDexStart(dexFile);
                }

                // Computed before branching so that both paths report the same oat File to
                // onDexOptimized. getOdexPath may create the target directory, and it throws
                // RuntimeException if the instruction set cannot be read, which lands in the catch
                // below.
                String oatFilePath = getOdexPath(dexFile, outputDir);
                Logger2.logInfo(TAG, "doDex2Oat oatPath : " + oatFilePath + " | sdk_int : " + Build.VERSION.SDK_INT);

                // API 26-28 (and the API 25 preview) go through triggerDex2Oat, others load the dex directly
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
                                (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || Build.VERSION.PREVIEW_SDK_INT == 0))) {
                    // API 34 and later refuse to load a dex file that is still writable, so the
                    // file is marked read-only before loadDex. Lower levels skip this.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        dexFile.setReadOnly();
                    }

                    // The returned DexFile is discarded because the call is made only for its
                    // compile side effect. Any load failure throws into the catch below.
                    DexFile.loadDex(dexFile.getAbsolutePath(), oatFilePath, 0);
                } else {
                    long startTime = System.currentTimeMillis();
                    // Receives outputDir rather than oatFilePath, so triggerDex2Oat decides where
                    // this branch writes. The elapsed milliseconds are only logged.
                    UFClassLoaderCreator.triggerDex2Oat(context, outputDir, dexFile.getAbsolutePath());
                    long endTime = System.currentTimeMillis();
                    Logger2.logInfo(TAG, "doDex2Oat triggerDex2Oat speed time : " + (endTime - startTime));
                }

                if (callback != null) {
                    callback.onDexOptimized(dexFile, new File(oatFilePath));
                }
                return true;
            } catch (Throwable thr) {
                Logger2.logError(TAG, "Failed to optimize dex: " + dexFile.getAbsolutePath() + " | " + thr.getMessage());

                // Reached for any throw, including one raised by a callback, so an onDexOptimized
                // that throws is followed by onDexFailed for the same file.
                if (callback != null) {
                    callback.onDexFailed(dexFile);
                    return false;
                }
            }
            return false;
        }

        /**
         * Builds the odex path differently on each side of API 25. Above API 25 the file goes
         * beside the dex in oat/<instruction set>, and optDir is not consulted: /d/patch.jar on
         * arm64 becomes /d/oat/arm64/patch.odex. Up to API 25 it goes in optDir with the extension
         * swapped to .dex: patch.jar becomes optDir/patch.dex, patch becomes patch.dex, and a.dex
         * stays as is.
         */
        private static String getOdexPath(File dexFile, File optDir) {
            final String odexFilePath;
            // DexFile.loadDex odex path 处理逻辑
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                String instructionSet;
                try {
                    instructionSet = UniFixUtils.getCurrentInstructionSet();
                } catch (Exception e) {
                    // Wrapped as unchecked so getOdexPath needs no throws clause. execute's catch
                    // turns it into onDexFailed.
                    throw new RuntimeException("getCurrentInstructionSet fail:", e);
                }
                File parent = dexFile.getParentFile();
                String fileName = dexFile.getName();
                // index > 0 keeps names that start with a dot whole, so .patch has index 0 and
                // becomes .patch.odex. patch.v2.jar loses only .jar and becomes patch.v2.odex.
                int index = fileName.lastIndexOf('.');
                if (index > 0) {
                    fileName = fileName.substring(0, index);
                }
                String optimizedPathFor = parent.getAbsolutePath() + "/oat/" + instructionSet;
                File dir = new File(optimizedPathFor);
                // Created here so the directory exists before the path inside it is handed to the
                // loader.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                odexFilePath = optimizedPathFor + "/" + fileName + ".odex";
            } else {
                String fileName = dexFile.getName();
                if (!fileName.endsWith(".dex")) {
                    int last = fileName.lastIndexOf(".");
                    if (last < 0) {
                        fileName += ".dex";
                    } else {
                        // Capacity last + 4 fits the kept base name plus the four characters of
                        // .dex.
                        StringBuilder sb = new StringBuilder(last + 4);
                        sb.append(fileName, 0, last).append(".dex");
                        fileName = sb.toString();
                    }
                }
                // optDir is created on demand before a path inside it is returned.
                if (!optDir.exists()) {
                    optDir.mkdirs();
                }
                File file = new File(optDir, fileName);
                odexFilePath = file.getPath();
            }
            return odexFilePath;
        }

        /**
         * Runs only on API 29 and never throws, because every failure is caught and logged,
         * including the final missing-odex check. It first requests a secondary dexopt and waits
         * one second. Then, on the two manufacturers named in the check, it falls back to
         * registering the dex module when the first step threw or left no odex file.
         */
        private static void triggerBackgroundDexOpt(
                final Context context, final String srcDexPath, final String oatPath) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
                Logger2.logWarning(TAG, "triggerPMDexOptOnDemand : API does not equal 29, non-execution triggerPMDexOptOnDemand");
                return;
            }
            Logger2.logInfo(TAG, "triggerPMDexOptOnDemand : API equal 29, execute");
            try {
                final File odexFile = new File(oatPath);
                // An odex already at oatPath counts as done, so a repeated call returns at once
                // after compilation has happened.
                if (!odexFile.exists()) {
                    boolean ret = false;
                    try {
                        triggerSecondaryDexOpt(context, oatPath);
                        ret = true;
                    } catch (Throwable thr) {
                        Logger2.logError(TAG, "triggerPMDexOptOnDemand : Fail to call performDexOptSecondary | " + thr.getMessage());
                    }
                    // Gives the system a moment to write the odex before the existence check below
                    // decides whether the fallback is needed.
                    SystemClock.sleep(1000L);
                    if ((!ret || !odexFile.exists())
                            && ("huawei".equalsIgnoreCase(Build.MANUFACTURER)
                            || "honor".equalsIgnoreCase(Build.MANUFACTURER))) {
                        // dex 注册
                        registerDexModuleWithRetry(context, srcDexPath, oatPath);
                    }
                    // Success is judged only by the file on disk, not by whether either system
                    // call returned normally.
                    if (!odexFile.exists()) {
                        throw new IllegalStateException("triggerPMDexOptOnDemand : Bg-dexopt was triggered, but no odex file was generated.");
                    } else {
                        Logger2.logInfo(TAG, "triggerPMDexOptOnDemand : Bg-dexopt was triggered successfully.");
                    }
                } else {
                    Logger2.logInfo(TAG, "triggerPMDexOptOnDemand : Odex file already exists, skip bg-dexopt triggering.");
                }
            } catch (Throwable thr) {
                Logger2.logError(TAG, "triggerPMDexOptOnDemand : Fail to call triggerPMDexOptAsyncOnDemand | " + thr.getMessage());
            }
        }

        /**
         * Sends performDexOptSecondary for this app's own package straight to the package service
         * binder, bypassing PackageManager. Each attempt sleeps three seconds before checking for
         * the odex, so a run that never sees the file blocks for about a minute. Every failure
         * leaves as IllegalStateException: lookup and reflection errors are wrapped, and
         * exceptions already of that type pass through.
         */
        private static void triggerSecondaryDexOpt(final Context context, final String oatPath) {
            // Retries the secondary dexopt until the odex file shows up, at most 20 times
            RuntimeException rthrown = null;
            try {
                Logger2.logInfo(TAG, "performDexOptSecondary : Start trigger secondary dexopt.");
                File odexFile = new File(oatPath);
                int transactCode = getTransactionCode();
                String pkgName = context.getPackageName();
                // ServiceManager is reached by reflection, and getService("package") returns the
                // raw binder of the package service.
                Class<?> serviceManager = Class.forName("android.os.ServiceManager");
                Method getServiceMethod = ShareReflectUtil.findMethod(serviceManager, "getService", new Class[]{String.class});
                IBinder pm = (IBinder) getServiceMethod.invoke(null, "package");

                // Thrown inside the try, so the IllegalStateException catch at the end passes it
                // through unchanged.
                if (pm == null) {
                    rthrown = new IllegalStateException("performDexOptSecondary : Fail to get pm binder.");
                    throw rthrown;
                }
                long startTime = System.currentTimeMillis();
                // loopSum ends as the zero-based index of the last attempt and is logged with the
                // elapsed time. For example, an odex that appears after the second attempt gives
                // loopSum 1.
                int loopSum = 0;
                for (int i = 0; i < 20; i++) {
                    Throwable throwable = null;
                    try {
                        Logger2.logInfo(TAG, "performDexOptSecondaryImpl...");
                        // Calling identity is cleared so the transaction carries this process's
                        // own identity. It is restored in the finally block even when the
                        // transaction throws.
                        long ident = Binder.clearCallingIdentity();
                        Parcel data = null, reply = null;
                        try {
                            data = Parcel.obtain();
                            reply = Parcel.obtain();
                            // Arguments are written in the order the server unmarshals them:
                            // interface token, package name, the filter string, then an int
                            // written as 0. Any other order would make the server misread the
                            // call.
                            data.writeInterfaceToken("android.content.pm.IPackageManager");
                            data.writeString(pkgName);
                            data.writeString("quicken");
                            data.writeInt(0);

                            try {
                                // transact returns false when the server does not handle the code,
                                // and that is treated as a failure of this attempt.
                                if (!pm.transact(transactCode, data, reply, 0)) {
                                    throw new IllegalStateException("performDexOptSecondaryImpl : Binder transaction failure.");
                                }
                            } catch (RemoteException re) {
                                throw new IllegalStateException(re);
                            }
                            try {
                                // readException rethrows any exception the server wrote into the
                                // reply, for example a SecurityException. It is wrapped here like
                                // the transport errors.
                                reply.readException();
                            } catch (Throwable ex) {
                                throw new IllegalStateException(ex);
                            }
                            // A false result only logs a warning, and the loop keeps going based
                            // on whether the odex exists.
                            boolean ok = (0 != reply.readInt());
                            if (!ok) {
                                Logger2.logWarning(TAG, " performDexOptSecondaryImpl : System API return false.");
                            }
                        } finally {
                            Binder.restoreCallingIdentity(ident);
                            if (reply != null) {
                                reply.recycle();
                            }
                            if (data != null) {
                                data.recycle();
                            }
                        }
                    } catch (Throwable thr) {
                        // The attempt's error is kept but not thrown yet. It is rethrown only if
                        // the last attempt still finds no odex.
                        throwable = thr;
                    }
                    // The sleep follows every attempt, failed or not, so each of the 20 attempts
                    // waits three seconds before checking the file.
                    SystemClock.sleep(3000L);
                    if (!odexFile.exists()) {
                        // Only the last attempt ends the loop with an exception, and earlier
                        // misses just retry. A transaction error from that attempt takes
                        // precedence over the generic missing-file message.
                        if (i == 19) {
                            if (throwable != null) {
                                //Throwable is not null
                                loopSum = i;
                                long endTime = System.currentTimeMillis();
                                Logger2.logInfo(TAG, "performDexOptSecondary loop speed time : " + (endTime - startTime) + " | loopSum = " + loopSum);
                                // Rethrown inside the outer try, so the catches below pass an
                                // IllegalStateException through and wrap anything else.
                                throw throwable;
                            }

                            if (!odexFile.exists()) {
                                loopSum = i;
                                long endTime = System.currentTimeMillis();
                                Logger2.logInfo(TAG, "performDexOptSecondary loop speed time : " + (endTime - startTime) + " | loopSum = " + loopSum);
                                throw new IllegalStateException(
                                        "performDexOptSecondary : Expected oat file: "
                                                + odexFile.getAbsolutePath() + " does not exist.");
                            }
                        }
                    } else {
                        loopSum = i;
                        break;
                    }
                    loopSum = i;
                }

                long endTime = System.currentTimeMillis();
                Logger2.logInfo(TAG, "performDexOptSecondary loop speed time : " + (endTime - startTime) + " | loopSum = " + loopSum);

                Logger2.logInfo(TAG, "performDexOptSecondary :  Secondary dexopt done.");
            } catch (IllegalStateException ex) {
                rthrown = ex;
                throw rthrown;
            } catch (Throwable thr) {
                rthrown = new IllegalStateException(
                        "performDexOptSecondary : Failure on triggering secondary dexopt", thr);
                throw rthrown;
            }
        }

        /**
         * Performs one call with the same parcel layout, identity handling and error mapping as a
         * single attempt in triggerSecondaryDexOpt. It puts commandName in the filter slot and has
         * no retry or odex check.
         */
        private static void transactPackageCommand(
                IBinder pm, int transactCode, String pkgName, String commandName) {
            Logger2.logInfo(TAG, "performDexOptSecondaryImpl...");
            long ident = Binder.clearCallingIdentity();
            Parcel data = null, reply = null;
            try {
                data = Parcel.obtain();
                reply = Parcel.obtain();
                data.writeInterfaceToken("android.content.pm.IPackageManager");
                data.writeString(pkgName);
                data.writeString(commandName);
                data.writeInt(0);

                try {
                    if (!pm.transact(transactCode, data, reply, 0)) {
                        throw new IllegalStateException("performDexOptSecondaryImpl : Binder transaction failure.");
                    }
                } catch (RemoteException re) {
                    throw new IllegalStateException(re);
                }
                try {
                    reply.readException();
                } catch (Throwable ex) {
                    throw new IllegalStateException(ex);
                }
                boolean ok = (0 != reply.readInt());
                if (!ok) {
                    Logger2.logWarning(TAG, " performDexOptSecondaryImpl : System API return false.");
                }
            } finally {
                Binder.restoreCallingIdentity(ident);
                if (reply != null) {
                    reply.recycle();
                }
                if (data != null) {
                    data.recycle();
                }
            }
        }

        /**
         * Reads the static TRANSACTION_performDexOptSecondary field of IPackageManager.Stub, whose
         * value is the binder code of that method on the running system. getDeclaredField itself
         * is obtained through ShareReflectUtil and invoked reflectively. Any failure becomes
         * UnsupportedOperationException, which triggerSecondaryDexOpt wraps in
         * IllegalStateException.
         */
        private static int getTransactionCode() {
            try {
                //使用反射 获取performDexOptSecondary交易代码的IPackageManager类
                Method getDeclaredFieldMethod = ShareReflectUtil.findMethod(Class.class, "getDeclaredField", new Class[]{String.class});
                getDeclaredFieldMethod.setAccessible(true);
                Field field = (Field) getDeclaredFieldMethod.invoke(Class.forName("android.content.pm.IPackageManager$Stub"), "TRANSACTION_performDexOptSecondary");
                field.setAccessible(true);
                return (Integer) field.get(null);
            } catch (Throwable thr) {
                throw new UnsupportedOperationException(
                        "queryPerformDexOptSecondaryTransactionCode : Cannot query transaction code of performDexOptSecondary.", thr);
            }
        }

        // Registers the dex module with the package manager, at most twice, until the odex file shows up
        private static void registerDexModuleWithRetry(
                final Context context, final String srcDexPath, final String oatPath) {
            try {
                // Uses the PackageManager from obtainPackageManager, whose binder proxy clears the
                // flags of every transaction, and calls registerDexModule reflectively with
                // srcDexPath. Errors leave as IllegalStateException, wrapped unless they already
                // have that type.
                PackageManager pm = obtainPackageManager(context);
                Method method = ShareReflectUtil.findMethod(pm.getClass(), "registerDexModule",
                        new Class[]{String.class, PackageManager.DexModuleRegisterCallback.class});
                File odexFile = new File(oatPath);
                long startTime = System.currentTimeMillis();
                int loopSum = 0;
                for (int i = 0; i < 2; i++) {
                    Throwable thr = null;
                    try {
                        // The callback only logs. Success is decided by the odex file existing
                        // after the three-second sleep, not by the callback's success flag.
                        method.invoke(pm, srcDexPath, new PackageManager.DexModuleRegisterCallback() {
                            @Override
                            public void onDexModuleRegistered(String path, boolean success, String msg) {
                                Logger2.logInfo(TAG, "registerDexModule : onDexModuleRegistered, path | is_success | msg" + path + " | " + success+ " | " + msg);
                            }
                        });
                    } catch (Throwable e) {
                        // A failed reflective call arrives as InvocationTargetException. It is
                        // kept and rethrown only if the second attempt still finds no odex.
                        thr = e;
                    }
                    SystemClock.sleep(3000L);
                    if (!odexFile.exists()) {
                        // On the second and last attempt, a call error outranks the generic
                        // missing-file error, and the outer catch wraps it into
                        // IllegalStateException.
                        if (i == 1) {
                            if (thr != null) {
                                //Throwable is not null
                                loopSum = i;
                                long endTime = System.currentTimeMillis();
                                Logger2.logInfo(TAG, "registerDexModule loop speed time : " + (endTime - startTime) + " | loopSum = " + loopSum);
                                throw thr;
                            }

                            if (!odexFile.exists()) {
                                loopSum = i;
                                long endTime = System.currentTimeMillis();
                                Logger2.logInfo(TAG, "registerDexModule loop speed time : " + (endTime - startTime) + " | loopSum = " + loopSum);
                                throw new IllegalStateException(
                                        "registerDexModule : Expected oat file: "
                                                + odexFile.getAbsolutePath() + " does not exist.");
                            }
                        }
                    } else {
                        loopSum = i;
                        break;
                    }

                    loopSum = i;
                }

                long endTime = System.currentTimeMillis();
                Logger2.logInfo(TAG, "registerDexModule loop speed time : " + (endTime - startTime) + " | loopSum = " + loopSum);

            } catch (IllegalStateException ex) {
                throw ex;
            } catch (Throwable thr) {
                throw new IllegalStateException(
                        "registerDexModule : Fail to call registerDexModule.", thr);
            }
        }

        /**
         * Descriptor of the package manager interface. It matches the interface token written into
         * each transaction parcel.
         */
        private static final String PACKAGE_MANAGER_INTERFACE = "android.content.pm.IPackageManager";
        /**
         * A one-element array that both holds the built PackageManager and serves as the lock. The
         * array reference is final, so every caller synchronizes on the same object.
         */
        private static final PackageManager[] cachedPackageManager = new PackageManager[] {null};

        /**
         * Builds a PackageManager once and reuses it for the rest of the process, so the context
         * of the first call decides the base context. It wraps the raw package binder in a proxy,
         * turns that into an IPackageManager with Stub.asInterface, and passes the result to the
         * ApplicationPackageManager constructor. Any failure is rethrown unchanged through
         * sneakyThrow.
         */
        private static PackageManager obtainPackageManager(final Context context) {
            try {
                // The check and the build happen under one lock, so concurrent first calls produce
                // a single instance.
                synchronized (cachedPackageManager) {
                    if (cachedPackageManager[0] != null) {
                        return cachedPackageManager[0];
                    }

                    final Class<?> serviceManager = Class.forName("android.os.ServiceManager");
                    Method getService = ShareReflectUtil.findMethod(serviceManager, "getService", new Class[]{String.class});
                    final IBinder binder = (IBinder) getService.invoke(null, "package");
                    // The proxy implements the real binder's own interfaces, so it can stand in as
                    // an IBinder. Every method other than transact is forwarded untouched.
                    IBinder hook = (IBinder) Proxy.newProxyInstance(context.getClassLoader(), binder.getClass().getInterfaces(), new InvocationHandler() {
                        @Override
                        public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                            // Clear the flags argument of transact(code, data, reply, flags)
                            if ("transact".equals(method.getName())) {
                                args[3] = 0;
                            }
                            return method.invoke(binder, args);
                        }
                    });

                    Method asInterfaceMethod = ShareReflectUtil.findMethod(Class.forName("android.content.pm.IPackageManager$Stub"), "asInterface", new Class[]{IBinder.class});
                    IInterface iface = (IInterface) asInterfaceMethod.invoke(null, hook);

                    Context baseContext = context;
                    // Only one wrapper level is removed. The constructor lookup below uses
                    // baseContext's exact runtime class, so it matches only when that class is the
                    // constructor's declared parameter type.
                    if (context instanceof ContextWrapper) {
                        baseContext = ((ContextWrapper) context).getBaseContext();
                    }
                    PackageManager pm = (PackageManager) Class.forName("android.app.ApplicationPackageManager").getDeclaredConstructor(
                            baseContext.getClass(), iface.getClass().getInterfaces()[0]).newInstance(baseContext, iface);

                    // Cached only after construction succeeds, so a failed build is attempted
                    // again on the next call.
                    cachedPackageManager[0] = pm;

                    return pm;
                }
            } catch (Throwable thr) {
                throw sneakyThrow(thr);
            }
        }

        // Rethrows any throwable without wrapping it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
