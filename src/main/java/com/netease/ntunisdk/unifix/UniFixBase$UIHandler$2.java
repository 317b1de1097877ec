/*
 * Runs the dex-optimization step of an update. It builds the new apk path from the new apk
 * directory and the new_apk_name property, and it makes sure an optimize_dex directory exists
 * under the activity's files directory. It then starts DexOptimizer with a
 * UniFixBase$UIHandler$2$1 callback that carries this task on.
 */
package com.netease.ntunisdk.unifix;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.DexOptimizer;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

import java.io.File;

final class UniFixBase$UIHandler$2 implements Runnable {
    final UniFixBase.UIHandler uiHandler;
    final String path;
    UniFixBase$UIHandler$2(final UniFixBase.UIHandler a_, final String arg2) {
        this.uiHandler = a_;
        this.path = arg2;
    }

    @Override
    public void run() {
        try {
            // activityRef.get() is read again on each use; a null result raises an exception that
            // the catch below handles.
            String newApkPath = UniFixUtils.getNewApkDir(((Context)this.uiHandler.activityRef.get())) + File.separator + ShareFunc.getPropStr("new_apk_name");
            String optimizeDirPath = ((Activity)this.uiHandler.activityRef.get()).getFilesDir().getAbsolutePath() + File.separator + "optimize_dex";
            File dir = new File(optimizeDirPath);
            if(!dir.exists()) {
                dir.mkdirs();
            }

            DexOptimizer.optimizeDex(((Context)this.uiHandler.activityRef.get()), new File(newApkPath), dir, new UniFixBase$UIHandler$2$1(this));
        }
        catch(Exception e) {
            e.printStackTrace();
            Logger2.logError("UniFixBase", "splitApkFinish startDex2Oat IOException : " + e.getMessage());
            // Any failure during setup ends the update with UPDATE_FINISHED instead of optimizing.
            UniFixBase.UIHandler.access$7600(uiHandler, ShareCallbackCode.UPDATE_FINISHED);
        }
    }
}
