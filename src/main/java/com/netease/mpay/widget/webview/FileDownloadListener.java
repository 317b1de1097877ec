/*
 * Asks the user before a page's download is fetched. onDownloadStart shows a dialog with the URL
 * as its text and two buttons labelled from the activity's resources, and the button pressed
 * decides which DownloadCallback method runs. The listener keeps no state between downloads.
 */
package com.netease.mpay.widget.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.Alerter2;

/**
 * A page's download: the user is asked whether to fetch the file (outside the page); yes hands the URL to
 * onDownload, no calls cancel.
 */
public class FileDownloadListener implements DownloadListener {
    /**
     * onDownload gets the URL the user agreed to fetch; cancel is called for an empty URL or when
     * the dialog's cancel button is pressed.
     */
    public interface DownloadCallback {
        void onDownload(String url);

        void cancel();
    }

    private final Activity activity;
    private final DownloadCallback callback;

    public FileDownloadListener(Activity activity, DownloadCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // A null or empty URL gives nothing to offer, so the download is cancelled at once and no
        // dialog is shown.
        if (TextUtils.isEmpty(url)) {
            callback.cancel();
            return;
        }
        // The URL is final so the button listener can hand the same string to onDownload.
        new Alerter2(activity).createDialog(url,
                PluginFacade.getText(activity, R.string.netease_mpay__go_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDownload(url);
                    }
                },
                PluginFacade.getText(activity, R.string.netease_mpay__cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                },
                false);
    }
}
