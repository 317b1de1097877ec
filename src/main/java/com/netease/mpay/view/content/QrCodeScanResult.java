/*
 * Shows the outcome of a QR scan as one of two view groups, a scanned-success panel or an expired
 * panel, and keeps only one of them visible at a time. bindViews sets the back control from the
 * listener's isScanConfirmed and creates the group cache; applyAgeTips then picks the group for a
 * state, fills its texts and wires its button to onRefreshClicked. applyAgeTips must come after
 * bindViews, since resultCache is null until then.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QrCodeScanResult extends BaseContent {
    public enum ScanResultState {
        LOGIN_QR_CODE_SCANNED,
        QR_CODE_EXPIRED
    }

    public interface ScanResultCallback extends ContentListener {
        boolean isScanConfirmed();

        void onRefreshClicked();
    }

    /**
     * Remembers each group it has shown so that later calls can hide it; groups never passed to
     * showOnlyGroup are not touched.
     */
    private class ResultViewCache {
        HashMap viewCache;

        /**
         * For example, showing the success group and then the expired group hides success, shows
         * expired, and leaves both cached. groupId must exist in the activity layout, since a null
         * lookup fails at setVisibility.
         */
        ViewGroup showOnlyGroup(int groupId) {
            if (null == viewCache) {
                viewCache = new HashMap();
            }

            ViewGroup showGroup = (ViewGroup) viewCache.get(groupId);
            if (null == showGroup) {
                showGroup = (ViewGroup) activity.findViewById(groupId);
            }

            Iterator iter = viewCache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Keys are boxed Integers in a raw map, so they are unboxed before being compared
                // with groupId.
                if (null != entry && groupId != (int) (Integer) entry.getKey()) {
                    ViewGroup cache = (ViewGroup) entry.getValue();
                    if (null != cache) {
                        cache.setVisibility(View.GONE);
                    }
                }
            }

            showGroup.setVisibility(View.VISIBLE);

            viewCache.put(groupId, showGroup);

            return showGroup;
        }
    }

    private ResultViewCache resultCache;

    public QrCodeScanResult(Activity activity, ScanResultCallback listener) {
        // The screen has no data; everything comes from the state passed to applyAgeTips.
        super(activity, null, listener, R.layout.netease_mpay__qrcode_scan_result);
    }

    public void applyAgeTips(ScanResultState state) {
        Button btn = null;
        switch (state) {
            case LOGIN_QR_CODE_SCANNED:
                View successGroup = resultCache.showOnlyGroup(R.id.netease_mpay__qrcode_scanned_success);
                TextView successTitle = successGroup.findViewById(R.id.netease_mpay__result_text);
                successTitle.setText(R.string.netease_mpay__scan_qrcode_success);

                TextView successDesc = successGroup.findViewById(R.id.netease_mpay__description_text);
                successDesc.setText(R.string.netease_mpay__confirm_on_mobile);

                btn = successGroup.findViewById(R.id.netease_mpay__ok);
                btn.setText(R.string.netease_mpay__retry_scan);
                break;

            case QR_CODE_EXPIRED:
                View expiredGroup = resultCache.showOnlyGroup(R.id.netease_mpay__qrcode_expired);
                TextView expiredTitle = expiredGroup.findViewById(R.id.netease_mpay__result_text);
                expiredTitle.setText(R.string.netease_mpay__scan_qrcode_expired);

                TextView expiredDesc = expiredGroup.findViewById(R.id.netease_mpay__description_text);
                expiredDesc.setText(R.string.netease_mpay__refresh_qrcode);

                btn = expiredGroup.findViewById(R.id.netease_mpay__ok);
                btn.setText(R.string.netease_mpay__refresh);
                break;
        }

        // Both states wire the same handler, so the scanned state's retry button also calls
        // onRefreshClicked.
        if (null != btn) {
            btn.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (listener != null) {
                        ((ScanResultCallback) listener).onRefreshClicked();
                    }
                }
            }.build());
        }
    }

    @Override
    protected void bindViews() {
        // With no listener the back control is hidden.
        setBackVisible(listener != null ? ((ScanResultCallback) listener).isScanConfirmed() : false);

        resultCache = new ResultViewCache();
    }
}
