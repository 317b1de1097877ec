/*
 * Shows a login QR code from a QrCodeLoginResponse and, around it, optional entries: a share
 * button that hands the QR bitmap to the callback, a DaShen button that opens a ntesglauth login
 * link, and an other-login button. The constructor decides once which options apply, with both off
 * when fromSwitch is set, and bindViews lays out the screen from those flags. DaShenIntents holds
 * the static checks and the link building used by both steps; the link carries the app's
 * signing-certificate MD5 and a callback name made from the game id.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.deeplink.DeeplinkUtils;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.QrCodeLoginResponse;
import com.netease.mpay.server.response.SdkInitResp;
import com.netease.mpay.widget.AgeTips;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.SdkBaseUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.security.MessageDigest;

public class QrCodeLogin extends BaseContent {
    public interface QrCodeLoginCallback extends ContentListener {
        void onQrCodeLoaded(Bitmap qrCodeBitmap);

        void onOtherLoginClicked();
    }

    private final boolean otherAccountMode;
    private final boolean hasNetEaseChannel;
    private final boolean fromSwitch;

    private final boolean hasWeixinShare;
    private final boolean hasDaShen;
    /**
     * True when either option entry is available; it then hides the logo, moves the QR block down
     * and shows the options row.
     */
    private final boolean showOptions;

    private View optionsView;
    private TextView otherLoginButton;
    private View qrContent;

    public QrCodeLogin(Activity activity, QrCodeLoginResponse data, QrCodeLoginCallback callback, boolean otherAccountMode, boolean hasNetEaseChannel, boolean fromSwitch, AgeTips.AgeTipsConfig ageTipsConfig) {
        super(activity, data, callback, R.layout.netease_mpay__login_qrcode, ageTipsConfig);

        this.otherAccountMode = otherAccountMode;
        this.hasNetEaseChannel = hasNetEaseChannel;
        this.fromSwitch = fromSwitch;

        // When opened from a switch, neither option is offered; otherwise the DaShen check needs
        // data.sdkInitResp to be non-null here, while a null protocol just gives false.
        if (!fromSwitch) {
            hasWeixinShare = SdkBaseUtils.isQrLoginShareEnabled(this.activity);
            hasDaShen = DaShenIntents.canDaShenLogin(this.activity, data.sdkInitResp.protocol);
        } else {
            hasWeixinShare = false;
            hasDaShen = false;
        }

        showOptions = hasWeixinShare || hasDaShen;
    }

    @Override
    protected void bindViews() {
        // The back control appears only when hasNetEaseChannel is set.
        setBackVisible(hasNetEaseChannel);

        // Both the options row and the other-login button start hidden, so each one shows only
        // when its condition below holds.
        optionsView = activity.findViewById(R.id.netease_mpay__qr_code_options);
        optionsView.setVisibility(View.GONE);

        otherLoginButton = (TextView) activity.findViewById(R.id.netease_mpay__login_with_netease_channel);
        otherLoginButton.setVisibility(View.GONE);

        qrContent = activity.findViewById(R.id.netease_mpay__qrcode_content);

        showQrCodeImages();
        showScanTips();

        if (showOptions) {
            View loginLogo = activity.findViewById(R.id.netease_mpay__login_logo);
            loginLogo.setVisibility(View.GONE);

            // The cast assumes the QR block sits in a LinearLayout; the margin comes from a
            // dimension resource, converted to pixels.
            LinearLayout.LayoutParams qrContentParams = (LinearLayout.LayoutParams) qrContent.getLayoutParams();
            int qrContentTopMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_40);
            qrContentParams.topMargin = qrContentTopMargin;
            qrContent.setLayoutParams(qrContentParams);

            optionsView.setVisibility(View.VISIBLE);
            setupShareWeixin(hasWeixinShare);
            setupDaShen(hasDaShen);
        }

        // The other-login entry needs both fromSwitch and a login that SdkContext does not report
        // as designated.
        if (!SdkContext.getInstance().isDesignatedLogin() && fromSwitch) {
            showOtherLoginEntry();
        }
    }

    private void showQrCodeImages() {
        // qr-code
        ImageView qrCodeView = (ImageView) activity.findViewById(R.id.netease_mpay__img_qr_code);
        qrCodeView.setImageBitmap(((QrCodeLoginResponse) data).qrCodeBitmap);
        qrCodeView.setVisibility(View.VISIBLE);

        ImageView qrCodeCenterImageView = (ImageView) activity.findViewById(R.id.netease_mpay__icon_qr_code);
        QrCodeLoginResponse response = (QrCodeLoginResponse) data;
        // icon
        if (null != response.iconBitmap) {
            qrCodeCenterImageView.setImageBitmap(response.iconBitmap);
            qrCodeCenterImageView.setVisibility(View.VISIBLE);

        } else {
            // Without an icon bitmap the centre image is removed from the layout rather than left
            // empty.
            qrCodeCenterImageView.setVisibility(View.GONE);
        }
    }

    private void setupShareWeixin(boolean visible) {
        View weixin = activity.findViewById(R.id.netease_mpay__share_with_weixin);
        if (!visible) {
            weixin.setVisibility(View.GONE);
        } else {
            weixin.setVisibility(View.VISIBLE);
            weixin.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // Listener and data are read at click time, and the click is dropped if either
                    // of them, or the QR bitmap, is null.
                    ContentListener theListener = listener;
                    Object theData = data;
                    if (null != theListener && null != theData && ((QrCodeLoginResponse) theData).qrCodeBitmap != null) {
                        ((QrCodeLoginCallback) theListener).onQrCodeLoaded(((QrCodeLoginResponse) theData).qrCodeBitmap);
                    }
                }
            }.build());
        }
    }

    private void setupDaShen(boolean visible) {
        View dashen = activity.findViewById(R.id.netease_mpay__open_with_dashen);
        if (!visible) {
            dashen.setVisibility(View.GONE);
        } else {
            dashen.setVisibility(View.VISIBLE);
            dashen.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // The game id is read from the manifest at click time; buildDaShenIntent
                    // returns null when it is empty or the protocol is missing, and the click then
                    // does nothing.
                    String gameId = DeeplinkUtils.getGameIdFromManifest(activity);
                    Intent openDaShen = DaShenIntents.buildDaShenIntent(activity, gameId, ((QrCodeLoginResponse) data).sdkInitResp.protocol);
                    if (null == openDaShen) {
                        return;
                    }

                    HookManager.startActivity(activity, openDaShen);
                }
            }.build());
        }
    }

    private void showScanTips() {
        TextView qrCodeTips = (TextView) activity.findViewById(R.id.netease_mpay__qr_code_tips);
        // A non-empty appId from the server is shown as the whole tip text; otherwise a template
        // is filled with the app's display name, and otherAccountMode chooses the template.
        if (!TextUtils.isEmpty(((QrCodeLoginResponse) data).sdkInitResp.appId)) {
            qrCodeTips.setText(((QrCodeLoginResponse) data).sdkInitResp.appId);
        } else {
            String appName = Base64Util.getDisplayName(activity);
            if (otherAccountMode) {
                qrCodeTips.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__login_qr_code_login_scan_tips_default, appName));
            } else {
                qrCodeTips.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__login_qr_code_login_scan_tips_default2, appName));
            }
        }
    }

    private void showOtherLoginEntry() {
        otherLoginButton.setVisibility(View.VISIBLE);
        // The label depends on otherAccountMode, but the click action does not.
        otherLoginButton.setText(otherAccountMode ? R.string.netease_mpay__login_qr_code_login_other_accounts : R.string.netease_mpay__login_with_other_accounts);
        otherLoginButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ContentListener theListener = listener;
                if (null != theListener) {
                    ((QrCodeLoginCallback) theListener).onOtherLoginClicked();
                }
            }
        }.build());
    }

    public abstract static class DaShenIntents {
        /**
         * Returns false for a null context or protocol, or when the device is unsupported;
         * otherwise it needs a product code, an item id and both PackageUtils checks to pass.
         */
        private static boolean canDaShenLogin(Context context, SdkInitResp.ProtocolInfo protocolInfo) {
            if (null != context && null != protocolInfo) {
                if (!protocolInfo.deviceSupport) {
                    return false;
                }

                return !TextUtils.isEmpty(protocolInfo.productCode)
                        && !TextUtils.isEmpty(protocolInfo.itemId)
                        && PackageUtils.isNeteaseGlInstalled(context)
                        && PackageUtils.isNeteaseGlAuthAvailable(context);
            }

            return false;
        }

        private static Intent buildDaShenIntent(Context context, String gameId, SdkInitResp.ProtocolInfo protocolInfo) {
            if (null != context && !TextUtils.isEmpty(gameId)) {
                if (null == protocolInfo) {
                    return null;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the intent start from any context, not only from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri.Builder builder = new Uri.Builder()
                        .scheme("ntesglauth")
                        .authority("login");

                builder.appendQueryParameter("s", "urs");
                builder.appendQueryParameter("p", protocolInfo.productCode);
                builder.appendQueryParameter("i", protocolInfo.itemId);
                // sign is the hex MD5 of this package's own signing certificate, and
                // getAppSignatureMd5 returns null if the lookup failed.
                builder.appendQueryParameter("sign", getAppSignatureMd5(context, context.getPackageName()));
                // The nonce is the current time in milliseconds as a decimal string, so two taps
                // in the same millisecond get the same value.
                builder.appendQueryParameter("nonce", String.valueOf(System.currentTimeMillis()));
                builder.appendQueryParameter("callback", buildCallbackUrl(gameId));

                Uri uri = builder.build();
                Logger2.d("getDaShenIntent uri: " + uri);

                intent.setData(uri);

                return intent;
            }

            return null;
        }

        private static String buildCallbackUrl(String gameId) {
            // For example, gameId "a1" gives "neteasempaya1"; no separator is added.
            return String.format("neteasempay%s", gameId);
        }

        /**
         * Any failure, including a missing package or an empty signatures array that makes sigs[0]
         * throw, is logged and yields null.
         */
        private static String getAppSignatureMd5(Context context, String appPkgName) {
            String result = null;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appPkgName, PackageManager.GET_SIGNATURES);
                Signature[] sigs = packageInfo.signatures;

                MessageDigest digest = MessageDigest.getInstance("MD5");

                // 仅取第一个签名
                digest.update(sigs[0].toByteArray());

                byte[] array = digest.digest();
                // Base64Util.toHexString turns the 16-byte MD5 digest into text.
                result = Base64Util.toHexString(array);
                digest.reset();

            } catch (Exception e) {
                Logger2.logException(e);
            }
            return result;
        }
    }
}
