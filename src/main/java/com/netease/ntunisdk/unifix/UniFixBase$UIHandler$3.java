/*
 * Writes the config_info_str property into a config file under path, then stops, starts a so
 * patch, or completes. With pre_download 1 and online_status 0 it writes unifixPreDownload.info
 * and ends with UPDATE_FINISHED; otherwise it writes unifixApkConfig.info, calls access$8500 and
 * branches on the so fix flag.
 */
package com.netease.ntunisdk.unifix;

import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.SoFixUpdater;
import com.netease.ntunisdk.unifix.util.SoFixUtils;

final class UniFixBase$UIHandler$3 implements Runnable {
    final UniFixBase.UIHandler uiHandler;
    final String path;
    UniFixBase$UIHandler$3(final UniFixBase.UIHandler a_, final String arg2) {
        this.uiHandler = a_;
        this.path = arg2;
    }

    @Override
    public void run() {
        // access$8000 runs on the path before any config file is written.
        UniFixBase.UIHandler.access$8000(this.uiHandler, this.path);
        if(ShareFunc.getPropInt("pre_download", 0) == 1 && ShareFunc.getPropInt("online_status", 0) == 0) {
            Logger2.logInfo("UniFixBase", "write unifixPreDownload.info file");
            FileUtils.writeTextToDir(this.path, "unifixPreDownload.info", ShareFunc.getPropStr("config_info_str", ""));
            UniFixBase.UIHandler.access$7600(this.uiHandler, ShareCallbackCode.UPDATE_FINISHED);
            return;
        }

        Logger2.logInfo("UniFixBase", "write unifixApkConfig.info file");
        // This is the file that ControlLocalState.resetApk later flags with is_rollback.
        FileUtils.writeTextToDir(this.path, "unifixApkConfig.info", ShareFunc.getPropStr("config_info_str", ""));
        int isSoFixFlag = ShareFunc.getPropInt("is_so_fix_flag", -1);
        Logger2.logInfo("UniFixBase", "isSoFixFlag: " + isSoFixFlag);
        UniFixBase.UIHandler.access$8500(this.uiHandler);
        // The -1 default means an absent flag skips the so fix; the flag must be 1 and the SDK
        // must be enabled.
        if(isSoFixFlag == 1 && SoFixUtils.getSdkEnabled()) {
            SoFixUpdater soFixUpdater = new SoFixUpdater(((Context)this.uiHandler.activityRef.get()));
            soFixUpdater.startSoFix(this.path, null, this.uiHandler, this.uiHandler.stateListener);
            return;
        }

        // Without a so fix, the handler's access$8100 is called with true.
        UniFixBase.UIHandler.access$8100(this.uiHandler, true);
    }
}
