/*
 * Routes payment redirect URLs that need something outside the app. uppay links go to launchUppay,
 * which first checks through the package manager that each package named in the global config
 * uppayPackage list is installed. APK links go to downloadApk. Both open the URL through ViewUtils
 * and show an OK message when that fails.
 */
package com.netease.mpay.pay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class UppayLauncher {
    private Activity activity;
    private Alerter2 dialog;

    public UppayLauncher(Activity activity) {
        this.activity = activity;
        this.dialog = new Alerter2(activity);
    }

    /**
     * A null or empty list counts as installed. A lookup that throws for any entry returns false,
     * including a non-String element failing the cast.
     */
    private boolean isPluginInstalled(ArrayList pkgs) {
        if (null == pkgs) {
            return true;
        }

        for (Object pkg : pkgs) {
            try {
                activity.getPackageManager().getApplicationInfo((String) pkg, PackageManager.GET_META_DATA);
            } catch (Throwable t) {
                return false;
            }
        }
        return true;
    }

    private void launchUppay(String urlString) {
        // 检测中国银联的服务
        GlobalConfigStore store = new GlobalConfigStore(activity);

        if (!isPluginInstalled(store.getCommonConfig().uppayPackage)){
            dialog.showMessage(PluginFacade.getText(activity, R.string.netease_mpay__uppay_err_plugin),
                    PluginFacade.getText(activity, R.string.netease_mpay__ok));
            return;
        }

        if (!ViewUtils.openUrl(activity, urlString)) {
            dialog.showMessage(PluginFacade.getText(activity, R.string.netease_mpay__uppay_err_plugin),
                    PluginFacade.getText(activity, R.string.netease_mpay__ok));
        }
    }

    /**
     * Returns true when the URL was dealt with, null included, and false for any other URL. Both
     * patterns must match the whole string, so an APK link with a query after ".apk" returns
     * false.
     */
    public boolean handleUrl(String redirectUrl) {
        if (null == redirectUrl) {
            return true;
        }

        if (redirectUrl.matches("uppay://.*")) {
            launchUppay(redirectUrl);
            return true;
        }

        if (redirectUrl.matches("http(s)?://.+\\.apk")) {
            downloadApk(redirectUrl);
            return true;
        }

        return false;
    }

    private void downloadApk(String url) {
        if (ViewUtils.openUrl(activity, url)) {
            return;
        }

        dialog.showMessage(PluginFacade.getText(activity, R.string.netease_mpay__uppay_err_download),
                PluginFacade.getText(activity, R.string.netease_mpay__ok));
    }
}
