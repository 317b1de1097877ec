/*
 * Presents a real-name record (name, ID number and ID type) for the user to confirm, then drives
 * the submission that follows. initView fills the labels and wires the buttons. Confirming calls
 * submitRealName, which hands the record to the listener along with a callback that picks the next
 * step from the server's answer. A success goes to confirmSubmit. A face-check answer opens a
 * consent dialog and then face detection, whose code is fed back into submitRealName. An info
 * answer opens a dialog with a link. setData swaps in a new record and rebuilds the view.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.RealNameCallback;
import com.netease.mpay.server.response.RealnameInfoResponse;
import com.netease.mpay.task.RealnameInfoTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.dialog.CloseAlertDialogV2;

import java.util.List;

public class RealNameUpdateView extends SubView<RealNameUpdateView.RealNameUpdateData,
        RealNameUpdateView.RealNameUpdateListener> {

    public RealNameUpdateView(Activity activity, RealNameUpdateData data, RealNameUpdateListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_update), data, listener);
    }


    /**
     * True when the record is flagged overseas and Base64Util.isMainlandId rejects its ID type;
     * with overseas false it is always false. The result controls both the extra tip in initView
     * and the extra choice dialog in confirmSubmit.
     */
    private boolean isOverseasUnverified(){
        return data.overseas && !Base64Util.isMainlandId(data.idType);
    }

    @Override
    void initView() {
        TextView msgView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_msg);
        // A null or empty message from the data falls back to the default update text resource.
        String msg = TextUtils.isEmpty(data.message) ?
                PluginFacade.getText(activity, R.string.netease_mpay__realname_update_msg):
                data.message;
        AASProxy.getInstance().setNtSdkStringWithReplaceH22(activity, msgView, msg);

        TextView aboutView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_about);

        // The about region is shown when the data asks for it or when the ID type is not a
        // mainland one, so non-mainland records get the link even when showAbout is false.
        if(data.showAbout || !Base64Util.isMainlandId(data.idType)) {
            rootView.findViewById(R.id.netease_mpay__realname_update_about_region).setVisibility(View.VISIBLE);
            aboutView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    listener.onAboutClick();
                }
            });
        }
        else {
            rootView.findViewById(R.id.netease_mpay__realname_update_about_region).setVisibility(View.GONE);
        }

        TextView nameView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_name);
        // The name, ID and type labels are each filled only if the layout contains that view, so a
        // layout may leave any of them out.
        if(nameView != null) {
            nameView.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__realname_update_name, data.name));
        }

        TextView idNumberView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_id);
        if(idNumberView != null) {
            // ID cards use the ID-number format string, and every other ID type uses the passport
            // format string.
            if(Base64Util.isIdCard(data.idType)) {
                idNumberView.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__realname_update_id, data.idNumber));
            }
            else {
                idNumberView.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__realname_update_passport, data.idNumber));
            }
        }

        TextView idTypeView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_type);
        if(idTypeView != null) {
            idTypeView.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__realname_update_type, data.type));
        }

        TextView noMainlandTipView =(TextView) rootView.findViewById(R.id.netease_mpay__realname_update_no_mainland_tip);
        if(noMainlandTipView != null){
            // The no-mainland tip is visible only for overseas records with a non-mainland ID, and
            // hidden in every other case.
            noMainlandTipView.setVisibility(isOverseasUnverified()? View.VISIBLE:View.GONE);
        }

        rootView.findViewById(R.id.netease_mpay__realname_negative).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onCancelRealName();
            }
        });

        rootView.findViewById(R.id.netease_mpay__realname_positive).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The first submission carries a null verification code; a code is added only on
                // resubmission after face detection.
                submitRealName(null);
            }
        });
    }

    /**
     * Submits the held record through the listener, with verifyCode null on the first try or the
     * face-detection code on a later try. The callback routes the outcome: a success goes to
     * confirmSubmit, an error goes straight to the listener, a list result starts the face-check
     * path, and an info result opens the link dialog. Because startFaceDetect calls back into this
     * method, one record can be submitted several times.
     */
    private void submitRealName(final String verifyCode) {
        listener.submitRealName(data.name, data.idNumber, data.idType, data.extraInfo, verifyCode, new RealnameInfoTask.RealnameInfoCallback() {

            @Override
            public void onSuccess(RealnameInfoResponse result) {
                confirmSubmit(result);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String hint) {
                listener.onError(error, hint);
            }

            @Override
            public void onListResult(final String msg, final List code){
                // If this build has no face-detection SDK, the user gets a toast and the flow
                // stops here without a dialog.
                if(!ChannelSupport.hasFaceDetectSdk()) {
                    listener.showToast(PluginFacade.getText(activity, R.string.netease_mpay__realname_need_face_not_support));
                    return;
                }

                showFaceDetectDialog(msg,code);
            }

            @Override
            public void onInfoResult(final String msg, final String url){
                showCloudDialog(msg,url);
            }
        });
    }

    /**
     * Shows a closable dialog whose positive button opens traceWebUrl. When DouYinProxy reports a
     * cloud environment the URL goes to the listener's showDialog, otherwise to ViewUtils.openUrl.
     * Nothing is shown when msg is empty. The negative button does nothing, and closing the dialog
     * calls the listener's onClose.
     */
    private void showCloudDialog(String msg,final String traceWebUrl){
        if(TextUtils.isEmpty(msg)){
            return;
        }
        CloseAlertDialogV2 alerter = new CloseAlertDialogV2(activity);
        alerter.setTrackingParams("douyin_transfer_service","service","","cancel");
        alerter.showMessage(msg,PluginFacade.getText(activity,R.string.netease_mpay__oversea_realname_gm), null,new CloseAlertDialogV2.ButtonCallback(){

            @Override
            public void onPositive() {
                if (DouYinProxy.getInst().isCloud()) {
                    listener.showDialog(traceWebUrl);
                } else {
                    ViewUtils.openUrl(activity, traceWebUrl);
                }
            }

            @Override
            public void onNegative() {

            }

            @Override
            public void onClose(){
                listener.onClose();
            }
        });
    }

    /**
     * Asks for consent before face detection, using the default message when msg is empty.
     * Agreeing starts detection with the codes that still allow submission; cancelling only
     * dismisses the dialog.
     */
    private void showFaceDetectDialog(String msg,final List allowedCodes){

        if(TextUtils.isEmpty(msg)){
            msg = PluginFacade.getText(activity, R.string.netease_mpay__realname_need_face_msg);
        }
        Alerter2 alerter  = new Alerter2(activity)
                .setStatsKeys("realname_gl_face_detect", "agree", "cancel");
        alerter.createDialog(PluginFacade.getText(activity, R.string.netease_mpay__realname_need_face_title),
                msg,
                PluginFacade.getText(activity, R.string.netease_mpay__realname_need_face_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startFaceDetect(allowedCodes);
                    }
                },
                PluginFacade.getText(activity, R.string.netease_mpay__realname_need_face_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }, false, null,R.layout.netease_mpay__login_alert_dialog_with_title);
    }

    /**
     * Runs face detection on the record's name, ID type and ID number. On success it resubmits
     * with the returned code. On a detect failure it resubmits only if errorCode is in
     * allowedCodes: if the list holds 7, an errorCode of 7 resubmits, while 8 shows the error
     * toast. Any other failure shows the toast.
     */
    private void startFaceDetect(final List allowedCodes){
        GLFaceDetectData record = new GLFaceDetectData(data.name, data.idType, data.idNumber);
        listener.detectFace(record, new RealNameCallback() {
            @Override
            public void onDetectFailed(final String code, int errorCode, String errorMsg) {
                // errorCode is boxed to an Integer for contains, so it matches only list elements
                // that are equal Integer values.
                if(allowedCodes.contains(errorCode)){
                    submitRealName(code);
                }else {
                    listener.showToast(PluginFacade.getText(activity, R.string.netease_mpay__realname_need_face_gl_face_error));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.showToast(PluginFacade.getText(activity, R.string.netease_mpay__realname_need_face_gl_face_error));
            }

            @Override
            public void onSuccess(String code) {
                submitRealName(code);
            }
        });
    }

    /**
     * For overseas records with a non-mainland ID, a dialog lets the user submit now (submitAsync)
     * or skip (submitVerify). Every other record goes straight to submitVerify. Both paths pass
     * autoFlag true and the response's needVerify.
     */
    private void confirmSubmit(final RealnameInfoResponse result){
        if(isOverseasUnverified()){
            Alerter2 alerter  = new Alerter2(activity);
            alerter.createDialog(PluginFacade.getText(activity,R.string.netease_mpay__realname_update_oversea_verify_msg),
                    PluginFacade.getText(activity,R.string.netease_mpay__realname_submit_now),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.submitAsync(true,result.needVerify);
                        }
                    },
                    PluginFacade.getText(activity,R.string.netease_mpay__skip),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.submitVerify(true,result.needVerify);
                        }
                    },false);
        }else{
            listener.submitVerify(true,result.needVerify);
        }
    }

    /**
     * Replaces the record and re-runs initView, so labels, visibility and click listeners are all
     * recomputed from the new data.
     */
    public void setData(RealNameUpdateData data){
        this.data = data;
        initView();
    }

    /**
     * Every field is set by the constructor except extraInfo, which is set by the chained
     * setExtraInfo and stays null otherwise; whatever it holds is passed to submitRealName as is.
     */
    public static class RealNameUpdateData {
        private String name;
        private String idType;
        private String idNumber;
        private String extraInfo;
        private String type;
        private boolean showAbout;
        private String message;
        private boolean overseas;

        /**
         * The parameter order (name, type, idType, idNumber) differs from the field order. type is
         * only shown in the type label, while idType is the value checked by Base64Util.
         */
        public RealNameUpdateData(String name, String type, String idType,
                                  String idNumber,boolean showAbout, String message,boolean overseas) {
            this.name = name;
            this.type = type;
            this.idNumber = idNumber;
            this.idType = idType;
            this.showAbout = showAbout;
            this.message = message;
            this.overseas=overseas;
        }

        public RealNameUpdateData setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }
    }

    /**
     * Implemented by the host screen. The host performs the submission, face detection, error
     * display and navigation that this view only requests.
     */
    public interface RealNameUpdateListener extends MessageListener {
        void onAboutClick();

        void onCancelRealName();

        void submitRealName(String name, String idNumber, String idType, String extraInfo,
                         String verifyCode,RealnameInfoTask.RealnameInfoCallback realnameInfoCallback);

        void submitVerify(boolean autoFlag,boolean isVerify);

        void submitAsync(boolean autoFlag,boolean isVerify);
        void detectFace(GLFaceDetectData record, RealNameCallback callback);
        void onError(TaskCallback.TaskError error, String hint);
        void onClose();
        void showDialog(String traceWebUrl);
    }
}
