/*
 * Base screen for pay verification pages: it builds the title bar, the selected pay method row
 * (including balance-plus-card combined payment), the password-free opt-in and the pay button,
 * then hands the entered verification data to the hosting PayingActivity. State is shared through
 * static PayData fields and the "pay" PayController from ControllerRouter, and the same fields are
 * read again on every refresh. The presenter is created in onAttach, so it exists before
 * onViewCreated and initView run. Subclasses call initView(root), which sets the title and
 * delegates to the presenter; initView(view, config) then fills the method row, the opt-in and the
 * button. onPay routes the result either to baseVerifyResult or to sendPayRequest.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.BiometricsDisplayInfo;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.EnterCashierTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.EpayAmountBiz;
import com.netease.epay.sdk.base_pay.biz.FreePayOpenSelectTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.base_pay.model.VerifyPolicys;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.dhxy.R;
import com.netease.epay.sdk.pay.biz.EpayCashierDaTrackUtil;
import com.netease.epay.sdk.pay.biz.GetPayMethodVerifyItemsBiz;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.presenter.EpayPayActvPresenter;
import com.netease.epay.sdk.pay.presenter.EpayPayFragPresenter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract parent of the per-method pay fragments; it handles back presses itself and listens for
 * clicks on the method row and the done button.
 */
public abstract class PayFragment extends SdkFragment implements View.OnClickListener, BackPressedListener {

    /**要使用的支付方式*/
    public int method;


    /**
     * Optional confirm button; it is null when the layout has no btn_done view, so every use
     * checks it first.
     */
    Button btnPay;

    /**
     * 支付验证方式
     */
    public static class Method {
        /**
         * Verification kinds compared against the method field; initView picks the title from them
         * and refreshPayBtn picks the button text and visibility.
         */
        public final static int PayShorty = 1;
        public final static int PayPwd = 2;
        public final static int PaySms = 3;
        public final static int PayFinger = 4;
        public final static int PayEbank = 5;
        public final static int PayValidateFree = 6;
        public final static int PayPasswdFree = 7;
        public final static int PayFace = 8;
        public final static int PaySmsVVC = 9;
    }

    /**
     * Back press closes the flow through the presenter and returns true, so the activity does not
     * also handle it.
     */
    @Override
    public boolean handleBackPressed() {
        closeCurrentFragment();
        return true;
    }

    /**
     * Shared by the back press and the title bar's back and close buttons, so all three close
     * paths produce the same tracking and presenter call.
     */
    private void closeCurrentFragment() {
        // Only the short-password page reports the close tap as an event; the other subclasses go
        // straight to the presenter.
        if (this instanceof PayShortyFragment) {//短密码支付
            trackData("closeButtonClicked", null);
        }

        presenter.closeClick();
    }


    /**
     * The check runs on every resume, including the first one after the view has been filled.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkDataLost();
    }


    /**
     * tv_paymethod is filled from payTableShowConfig.bankCardDesc in initView(view, config). Empty
     * text on resume is treated as lost pay data: the flow cannot continue, so the whole pay flow
     * is ended.
     */
    private void checkDataLost() {
        // Before the view exists there is nothing to inspect, and the check is skipped.
        View root = getView();
        if (root != null) {
            TextView tv = (TextView) UiUtil.findById(root, R.id.tv_paymethod);
            //支付方式信息丢失时，结束支付流程
            if (TextUtils.isEmpty(tv.getText())) {
                // The biz is reset before finishPay, so the finish step sees the interrupted flow
                // as the original biz.
                CoreData.biz = EpayBiz.ORIGINAL_BIZ;//流程中断改成originalBiz
                LogicUtil.finishPay();
                FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptOne(null);
            }
        }
    }

    /**
     * Called from the done button. Here it only sends tracking; it does not submit the payment.
     */
    void pay() {

        // The opt-in tracking event is sent only when the user has ticked the password-free box,
        // which is stored on the controller.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && controller.selectedOpenPasswordFreeButton) {
            new FreePayOpenSelectTrackEventBiz().execute(getActivity(), "payOpen", true);
        }
        trackData(null, "verifyNameInput", "finish", null);
    }

    /**
     * The verify-switch entry is wired here, after the view exists, because it needs the
     * fragment's own title bar.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        FragmentTitleBar title = v.findViewById(R.id.ftb);

        // Only a PayingActivity host offers switching the verification item; under any other host
        // the title bar is left as it is.
        if(getActivity() instanceof PayingActivity) {
            ((PayingActivity)getActivity()).setVerifyChangeVisible(title, new EpayPayActvPresenter.VerifyChangeListener() {
                @Override
                public void onVerifyChange(String newVerify) {
                    // The switch runs through showTargetFragment, so a subclass can run its own
                    // animation on the title bar before the activity changes the verify item.
                    showTargetFragment(title, () ->((PayingActivity)getActivity()).switchVerifyItem(newVerify, true));
                }
            });
        }

        // The page-enter event is tagged with the current method through trackData.
        trackData(null, null, "enter", null);
        //cashier埋点
        new EnterCashierTrackEventBiz().execute(getActivity(), "epaySdkCashier");

    }


    /**
     * 显示目标页面
     *
     * 默认直接跳转
     *
     * @param anchorView 锚点view，用于自己的动画效果
     * @param callback 真正跳转的动作
     */
    public void showTargetFragment(View anchorView, Runnable callback) {
        // The default hook switches at once and ignores the anchor.
        callback.run();
    }

    /**
     * This Activity overload of onAttach is where the presenter is built. Fragments detached and
     * attached again get a fresh presenter.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter is given this fragment so that it can drive the shared views in initView
        // and handle close and selector taps.
        presenter = new EpayPayFragPresenter(this);
    }

    /**
     * Null only before attach; onClick, onPay and initView report to Sentry and show a toast
     * instead of acting while it is null.
     */
    private IPayPresenter presenter;


    /**
     * 点击更换支付方式或确认支付
     */
    @Override
    public void onClick(View v) {

        // The null presenter check also covers the done button, so pay() never runs without one.
        if (presenter != null) {
            // The method row tap tracks the title of the currently chosen method, when there is
            // one, before the presenter opens the method selector.
            if (v.getId() == R.id.rl_paymethod_expand) {
                Map<String, String> map = new HashMap<>();
                if (PayData.nowPayChooser != null) {
                    map.put("resourceBitText", PayData.nowPayChooser.getTitle());
                }
                trackData("switchPayMethod", "otherPayMethod", "click", map);
                presenter.selectorClick();
            } else if (v.getId() == R.id.btn_done) {
                pay();
            }
        } else {
            ExceptionUtil.uploadSentry("EP1939_P", "PayFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * 处理支付信息，并请求进行支付
     *
     * @param payInfo
     */
    public void onPay(JSONObject payInfo) {

        // Entry point for subclasses once the user has entered the verification data; payInfo is
        // filled in further here before it is sent.
        if (presenter != null) {
            // The server is told about a declined password-free offer before the payment itself is
            // sent.
            rejectFreePay();
            // Only a PayingActivity can take the result; under any other host nothing is sent.
            if (getActivity() instanceof PayingActivity) {
                // A non-empty, non-SMS base verify item goes to baseVerifyResult. An empty item or
                // an SMS item instead becomes a direct pay request that names the item explicitly.
                if (!TextUtils.isEmpty(PayData.nowBaseVerifyItem) && !PayData.isSMSVerifyPolicy(PayData.nowBaseVerifyItem)) {
                    // Biometric info is attached only when the biometric switch row is visible and
                    // the item is a password or face item (see shouldAddBiometricInfo).
                    if (shouldAddBiometricInfo(PayData.nowBaseVerifyItem)) {
                        // The info is added to the same payInfo object before it is passed on, so
                        // the activity receives it.
                        PayData.addBiometricsInfo(payInfo);
                    }
                    ((PayingActivity) getActivity()).baseVerifyResult(payInfo, null);
                } else {
                    // The flag and a one-element list built from nowBaseVerifyItem tell the server
                    // which item the front end switched to; an SMS item sent this way becomes
                    // ["<that item>"].
                    LogicUtil.jsonPut(payInfo, "frontSwitchedVerifyItem", true);
                    LogicUtil.jsonPut(payInfo, "baseVerifyItemList", new JSONArray().put(PayData.nowBaseVerifyItem));
                    ((PayingActivity) getActivity()).sendPayRequest(payInfo);

                }
            }
        } else {
            ExceptionUtil.uploadSentry("EP1940_P", "PayFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * The success flag is ignored; the button is re-enabled whenever a response arrives.
     */
    public void payResponse(Boolean success) {

        if (btnPay != null) {
            btnPay.setEnabled(true);
        }
    }

    /**
     * Called by subclasses with their inflated root; method must already be set, because it
     * selects the title.
     */
    void initView(View root) {
        String title;

        // Finger, validate-free and face pages show an empty title. PayShorty, PayPwd and any
        // value not listed fall to the password title.
        switch (method) {
            case Method.PaySms:
                title = "输入短信验证码";
                break;
            case Method.PayFinger:
            case Method.PayValidateFree:
            case Method.PayFace:
                title = "";
                break;
            case Method.PayEbank:
                title = "确认支付";
                break;
            case Method.PayPasswdFree:
                title = "免密支付";
                break;
            case Method.PaySmsVVC:
                title = "输入语音验证码";
                break;
            default:
                title = "支付密码验证";
                break;
        }
        // The bar never shows a subtitle or logo on these pages.
        FragmentTitleBar ftb = root.findViewById(R.id.ftb);
        ftb.setTitle(title);
        ftb.setSubtitleShow(false);
        ftb.setLogoVisibility(false);
        // bindAccount decides the navigation button: back when the pay comes from binding a card,
        // close otherwise. Both run closeCurrentFragment.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        //如果是绑卡接口来的，则显示返回,反之显示关闭
        if (controller != null && controller.bindAccount) {
            ftb.setBackShow(true);
            ftb.setCloseShow(false);
        } else {
            ftb.setBackShow(false);
            ftb.setCloseShow(true);
        }
        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCurrentFragment();
            }
        });
        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentFragment();
            }
        });
        // The icon is loaded from the network only when the layout uses NetLoadImageView and a
        // method is chosen; otherwise the layout's image stays.
        ImageView icon = root.findViewById(R.id.ivIcon);
        if (icon instanceof NetLoadImageView) {
            NetLoadImageView iv = (NetLoadImageView) icon;
            if (PayData.nowPayChooser != null) {
                iv.defaultRes(PayData.nowPayChooser.getIconDefaultRes());
                iv.setImageUrl(PayData.nowPayChooser.getIconUrl());
            }
        }
        // The text set here is only a starting value; refreshPayBtn later replaces it based on the
        // opt-in state and the method.
        if (root.findViewById(R.id.btn_done) != null) {
            btnPay = root.findViewById(R.id.btn_done);
            btnPay.setOnClickListener(this);
            btnPay.setText("确认支付");
        }

        // The presenter fills the rest of the shared views; its absence is only reported, and the
        // title bar setup above still takes effect.
        if (presenter != null) {
            presenter.initView(root);
        } else {
            //正常走到这一步，presenter必不为空
            ExceptionUtil.uploadSentry("EP1938_P", "PayFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }


    /**
     * The switch row becomes visible only in refreshFingerprintPayView, so visibility stands for
     * "biometric opening was offered on this page". For example, SHORT_PAY_PASSWORD with the row
     * visible gives true, and FACE_RECOGNITION with the row hidden gives false.
     */
    private boolean shouldAddBiometricInfo(String baseVerifyItem) {
        View view = getView();
        if (view != null) {
            // Layouts without the switch row give null here, which yields false.
            View biometricsPay = view.findViewById(R.id.rl_passwd_fingerprint_switcher);
            //生物识别开关可见，且验证方式为密码或人脸
            boolean verifyPolicyBiometric = biometricsPay != null && biometricsPay.getVisibility() == View.VISIBLE && ((TextUtils.equals("PAY_PASSWORD", baseVerifyItem) || TextUtils.equals("SHORT_PAY_PASSWORD", baseVerifyItem) || TextUtils.equals("FACE_RECOGNITION", baseVerifyItem)));
            return verifyPolicyBiometric;
        }
        return false;
    }


    /**
     * The opt-in block shows only when the server sent openPasswordFreeInfo; otherwise both rows
     * are hidden at the end.
     */
    protected void refreshPasswdFreePayView(View root) {
        if (PayData.openPasswordFreeInfo != null) {
            root.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.VISIBLE);
            root.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.VISIBLE);

            // Agreement links are built only for a non-empty list; with none, tv_protocol keeps
            // its previous text.
            if (PayData.openPasswordFreeInfo.passFreePayAgreements != null && PayData.openPasswordFreeInfo.passFreePayAgreements.size() > 0) {
                TextView tvProtocol = root.findViewById(R.id.tv_protocol);
                tvProtocol.setText(SignAgreementInfo.toLinkableText(getContext(), getString(R.string.epaysdk_read_and_agree), PayData.openPasswordFreeInfo.passFreePayAgreements, R.color.epaysdk_v3_Text_Secondary));
                // LinkMovementMethod makes the linked spans clickable, and the transparent
                // highlight hides the tap flash.
                tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
                tvProtocol.setHighlightColor(Color.TRANSPARENT);
            }

            final CheckBox cbAgree = (CheckBox) root.findViewById(R.id.cb_addcard_agree_pact);
            // Without a controller the checkbox is neither restored nor wired, so toggling it
            // changes nothing.
            PayController controller = (PayController) ControllerRouter.getController("pay");
            if (controller != null) {
                // The box starts from the stored choice, so redrawing the view keeps what the user
                // picked.
                cbAgree.setClickable(true);
                cbAgree.setFocusable(true);
                cbAgree.setChecked(controller.selectedOpenPasswordFreeButton);
                // Each toggle stores the choice on the controller and then requests the amount
                // again. The amount request carries the password-free info, so the shown amount
                // reflects the new choice. Setting the box back to the stored choice, as a failed
                // request does, sends nothing.
                cbAgree.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    // This guard is what keeps the programmatic revert from starting a second
                    // request.
                    if (isChecked == controller.selectedOpenPasswordFreeButton) {
                        return;
                    }
                    controller.setSelectedOpenPasswordFreeButton(isChecked);
                    // Anonymous subclass, so the amount request carries the same params as usual
                    // plus the password-free info for the new choice.
                    new EpayAmountBiz() {
                        @Override
                        protected JSONObject prepareParams(IPayChooser payChooser) {
                            JSONObject params = super.prepareParams(payChooser);
                            PayController.addPasswordFreePayInfo(params);
                            return params;
                        }
                    }.execute(getActivity(), PayData.nowPayChooser, new NetCallback<GetPayAmount>() {
                        @Override
                        public void success(FragmentActivity activity, GetPayAmount data) {
                            // A null body leaves the views as they are and keeps the new choice
                            // stored.
                            if (data != null) {
                                // initAmountData has to run before any view reads the new amount.
                                data.initAmountData();
                                if (presenter != null) {
                                    // When the server asks for the verify items to be fetched
                                    // again, the page is rebuilt through the activity; otherwise
                                    // the presenter simply redraws this root.
                                    if (PayData.needQueryVerifyItem) {
                                        // The verify items depend on the chosen method, so they
                                        // are fetched for nowPayChooser after the amount has
                                        // changed.
                                        new GetPayMethodVerifyItemsBiz().execute(PayFragment.this.getActivity(), PayData.nowPayChooser, new NetCallback<VerifyPolicys>() {
                                            // Returning true marks the failure as handled here,
                                            // and the block page is shown instead of the default
                                            // error handling.
                                            @Override
                                            public boolean parseFailureBySelf(NewBaseResponse response) {
                                                //进入阻断页面
                                                LogicUtil.showFragmentInActivity(PayBlockFragment.getInstance(), PayFragment.this.getActivity());
                                                return true;
                                            }

                                            @Override
                                            public void success(FragmentActivity activity, VerifyPolicys data) {
                                                // The risk data collect info is copied only when a
                                                // body arrived.
                                                if (data != null) {
                                                    PayData.riskVerifyDataCollectInfo = data.riskVerifyDataCollectInfo;
                                                }
                                                ArrayList<BaseVerifyPolicy> baseVerifyPolicyList = null;
                                                // A missing body or policy list is reported and
                                                // replaced with a blank chooser, so the rebuild
                                                // below still has a non-null current method.
                                                if (data != null && (baseVerifyPolicyList = data.baseVerifyPolicy) != null) {
                                                    PayData.nowPayChooser.setBaseVerifyPolicy(baseVerifyPolicyList);
                                                } else {
                                                    ExceptionUtil.uploadSentry("EP1988", "verifyPolicys is null");
                                                    //兜底数据
                                                    PayData.nowPayChooser = PayChooserImpl.newInstance();
                                                }
                                                // gotoCurrentPayFragment rebuilds the page for the
                                                // current chooser and its policy.
                                                if (PayFragment.this.getActivity() instanceof PayingActivity) {
                                                    ((PayingActivity) PayFragment.this.getActivity()).gotoCurrentPayFragment();
                                                }
                                            }
                                        });
                                    } else {
                                        // Redraws through the presenter on the same root, with the
                                        // amount data that was just initialised.
                                        presenter.initView(root);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                            // The default failure handling runs first, and then the choice is
                            // rolled back.
                            super.onUnhandledFail(activity, response);
                            //fallback
                            controller.setSelectedOpenPasswordFreeButton(!isChecked);
                            // The controller was set back just above, so when the box is set here
                            // the listener sees equal values and returns without sending a
                            // request.
                            cbAgree.setChecked(!isChecked);
                        }
                    });
                });
            }

            // An empty openTitle leaves the layout's default title.
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.openTitle)) {
                TextView tvTitle = root.findViewById(R.id.tv_passwd_free_pay_open_title);
                tvTitle.setText(PayData.openPasswordFreeInfo.openTitle);
            }

            // The tip image is shown only when an image URL was sent, with the local drawable as
            // its placeholder.
            NetLoadImageView nlivOpenTip = root.findViewById(R.id.iv_passwd_free_pay_open_tip);
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.canFastRefundImg)) {
                nlivOpenTip.setVisibility(View.VISIBLE);
                nlivOpenTip.defaultRes(R.drawable.epaysdk_icon_free_pay_open_tip).setImageUrl(PayData.openPasswordFreeInfo.canFastRefundImg);
            } else {
                nlivOpenTip.setVisibility(View.GONE);
            }

        } else {
            // Without an offer, both rows are hidden, which matches hasPasswdFreePayView returning
            // false.
            root.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.GONE);
            root.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.GONE);
        }
    }


    /**
     * Nothing changes when there is no display info or no switch row. Showing the row is also what
     * enables shouldAddBiometricInfo.
     */
    protected void refreshFingerprintPayView(View root) {
        BiometricsDisplayInfo biometricsDisplayInfo = PayData.biometricsDisplayInfo;
        if (biometricsDisplayInfo == null) {
            return;
        }
        View ll = root.findViewById(R.id.rl_passwd_fingerprint_switcher);
        if (ll == null) {
            return;
        }
        ll.setVisibility(View.VISIBLE);

        TextView tvTitle = root.findViewById(R.id.tv_passwd_fingerprint_open_title);
        // A blank server description falls back to a fixed fingerprint title.
        if (!TextUtils.isEmpty(biometricsDisplayInfo.displayDesc)) {
            tvTitle.setText(biometricsDisplayInfo.displayDesc);
        } else {
            tvTitle.setText("开启指纹支付");
        }

        CheckBox checkBiometric = root.findViewById(R.id.cb_fingerprint_pact);
        // The box is ticked only when defaultStatus is exactly "open"; any other value or null
        // leaves it unticked.
        checkBiometric.setChecked(PayData.biometricsDisplayInfo != null && TextUtils.equals("open", PayData.biometricsDisplayInfo.defaultStatus));
        // A toggle writes the choice straight back into the shared display info, so later reads of
        // defaultStatus see the user's choice.
        checkBiometric.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (PayData.biometricsDisplayInfo != null) {
                        PayData.biometricsDisplayInfo.defaultStatus = isChecked ? "open" : "close";
                        // The toggle is tracked under the current base verify item.
                        new TrackEventBiz().execute(getActivity(), PayData.nowBaseVerifyItem);
                    }
                }
        );
    }

    /**
     * The request is sent only when a controller exists, the box is unticked and an offer was
     * actually shown. With no offer, there is nothing to decline.
     */
    private void rejectFreePay() {//用户未勾选开通免密时，通知服务端不开通免密服务
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && !controller.selectedOpenPasswordFreeButton) {
            if (PayData.openPasswordFreeInfo == null) {
                return;
            }

            // Fire-and-forget request with an empty JSON body and a null callback; onPay carries
            // on without waiting for it.
            HttpClient.startRequest("reject_free_pay.htm", new JsonBuilder().build(), false, getActivity(), null, false);

        }
    }

    /**
     * The same condition that makes refreshPasswdFreePayView show the opt-in rows.
     */
    protected boolean hasPasswdFreePayView() {
        return PayData.openPasswordFreeInfo != null;
    }

    /**
     * Runs last in initView(view, config) and reads the stored opt-in choice, so the button
     * matches the checkbox state after a redraw.
     */
    protected void refreshPayBtn(View root) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        // An opt-in turns the button into an "agree and pay" button, forces it visible and shows
        // the agreement text.
        if (controller != null && controller.selectedOpenPasswordFreeButton) {
            if (btnPay != null) {
                // Only the fingerprint method gets its own wording; every other method shares the
                // generic text.
                if (method == Method.PayFinger) {
                    btnPay.setText("同意协议并指纹支付");
                } else {
                    btnPay.setText("同意协议并支付");
                }
                btnPay.setVisibility(View.VISIBLE);
            }
            root.findViewById(R.id.tv_protocol).setVisibility(View.VISIBLE);
        } else {

            if (btnPay != null) {
                if (method == Method.PayFinger) {
                    btnPay.setText("指纹支付");
                } else {
                    btnPay.setText("确认支付");
                }
                // Without an opt-in, short and long password pages hide the button. Other methods
                // keep whatever visibility they already had.
                if (method == Method.PayShorty || method == Method.PayPwd) {
                    btnPay.setVisibility(View.GONE);
                }
            }

            // Hides the agreement text whenever the user has not opted in, even if links were
            // built.
            root.findViewById(R.id.tv_protocol).setVisibility(View.GONE);
        }
    }

    /**
     * Returns false here, so by default no result is shown by the fragment; subclasses can
     * override it.
     */
    public boolean showPayResult(String code, String msg) {
        return false;
    }


    /**
     * Adds verifyName, derived from method, to the given map (the caller's map is changed) or to a
     * new map when null.
     */
    public void trackData(String pageName, String resourceBitName, String action, Map<String, String> model) {
        if (model == null) {
            model = new HashMap<>();
        }
        // The verify name comes from the numeric method, so method must be set before the first
        // event.
        model.put("verifyName", EpayCashierDaTrackUtil.getTrackDataPayVerifyName(method));
        EpayCashierDaTrackUtil.trackData(pageName, resourceBitName, action, model);
    }

    /**
     * Event variant for the pay info page, sent through DATrackUtil with fixed category names.
     */
    public void trackData(String action, Map<String, String> model) {
        if (model == null) {
            model = new HashMap<>();
        }
        // isNewUser is derived from the current chooser and may differ per method.
        model.put("isNewUser", EpayCashierDaTrackUtil.getPayMethodByPayChooser(PayData.nowPayChooser));
        model.put("cardStatus", "4");
        // state is picked from the runtime subclass; subclasses other than the four listed send
        // null.
        model.put("state", this instanceof PayShortyFragment ? "shortpsd" :
                this instanceof PayPwdFragment ? "longpsd" :
                        this instanceof PaySmsFragment ? "smscode" :
                                this instanceof PayFingerFragment ? "fingerprint" : null);
        DATrackUtil.trackEvent(action, "pay", "payInfo", model);
    }

    /**
     * Callbacks the fragment calls into: initView fills views on a root, closeClick ends the page,
     * and selectorClick opens the method chooser.
     */
    public interface IPayPresenter {
        void initView(View root);

        void closeClick();

        void selectorClick();
    }


    /**
     * Fills the order and method area from the server's table config, then refreshes the opt-in
     * rows, the combined payment block and the button, in that order, so the button sees the final
     * state.
     */
    public void initView(View view, PayTableShowConfig payTableShowConfig) {

        PayUiHelper.initOrderInfoView(this, view, payTableShowConfig);
        PayUiHelper.initSwitchAccountView(this, view, payTableShowConfig);
        // This is the text checkDataLost later tests; an empty bankCardDesc would end the flow on
        // the next resume.
        TextView tv = (TextView) UiUtil.findById(view, R.id.tv_paymethod);
        tv.setText(payTableShowConfig.bankCardDesc);

        // The tips icon opens a dialog with showPayTips and is hidden when there is no tip.
        ImageView ivTips = (ImageView) UiUtil.findById(view, R.id.iv_pay_method_tips);
        if (!TextUtils.isEmpty(payTableShowConfig.showPayTips)) {
            ivTips.setVisibility(View.VISIBLE);
            ivTips.setOnClickListener(v ->
                    new TitleMessageFragment.Builder()
                            .setMsg(payTableShowConfig.showPayTips)
                            .show(getActivity()));
        } else {
            ivTips.setVisibility(View.GONE);
        }

        TextView tvDiscount = view.findViewById(R.id.tv_pay_method_discount);
        TextView tvCouponInfo = view.findViewById(R.id.tvCouponInfo);
        // Coupon text is placed by the length of the method name. A 20-character name puts it
        // under the name, while a 10-character name puts it on the right, since 16 is the limit.
        if (PayData.nowPayChooser != null && !TextUtils.isEmpty(PayData.nowPayChooser.getCouponInfo())) {

            if (tv.getText().length() > 16) {//卡名称太长，助记挂在卡名下
                tvCouponInfo.setVisibility(View.VISIBLE);
                tvCouponInfo.setText(PayData.nowPayChooser.getCouponInfo());
                tvDiscount.setVisibility(View.GONE);
            } else {//挂在右边
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(PayData.nowPayChooser.getCouponInfo());
                tvCouponInfo.setVisibility(View.GONE);
            }

        } else {
            tvCouponInfo.setVisibility(View.GONE);
            tvDiscount.setVisibility(View.GONE);
        }

        // The label is only ever shown here; an empty label leaves the view as the layout defines
        // it.
        if (!TextUtils.isEmpty(payTableShowConfig.ebankCardLabel)) {
            TextView tvLabel = (TextView) UiUtil.findById(view, R.id.tvLabel);
            tvLabel.setVisibility(View.VISIBLE);
            tvLabel.setText(payTableShowConfig.ebankCardLabel);
        }

        // Taps on the method row reach onClick, which opens the method selector.
        View pay_method_expand = view.findViewById(R.id.rl_paymethod_expand);
        pay_method_expand.setOnClickListener(this);

        View rl_pay_installment = view.findViewById(R.id.rl_pay_installment);
        TextView tv_pay_installment_info = (TextView) view.findViewById(R.id.tv_pay_installment_info);
        ImageView iv_pay_installment_tips = (ImageView) view.findViewById(R.id.iv_pay_installment_tips);
        View ibNext = view.findViewById(R.id.iv_paymethod_selector);
        // An instalment pay fixes the method: the selector and expand row are hidden, and instead
        // the instalment row with its tips and agreement is shown.
        if (payTableShowConfig.showInstallmentInfo) {
            // Marks the shared sub-biz type, so later steps treat this as an instalment pay.
            PayData.paySubBizType = "instalPay";//分期特殊处理
            ibNext.setVisibility(View.GONE);
            pay_method_expand.setVisibility(View.GONE);
            rl_pay_installment.setVisibility(View.VISIBLE);
            tv_pay_installment_info.setText(payTableShowConfig.installmentInfo);

            // The tips icon shows the instalment detail only when the detail is non-empty.
            iv_pay_installment_tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(payTableShowConfig.installmentDetail)) {
                        new TitleMessageFragment.Builder().setMsg(payTableShowConfig.installmentDetail).show(getActivity());
                    }
                }
            });
            initAgreementView(view, payTableShowConfig);
        } else {
            // The normal case puts back the selector and expand row in case an earlier call hid
            // them.
            ibNext.setVisibility(View.VISIBLE);
            pay_method_expand.setVisibility(View.VISIBLE);
            rl_pay_installment.setVisibility(View.GONE);
        }


        // Opt-in rows come before refreshPayBtn, which then sets the visibility of the tv_protocol
        // text prepared here.
        refreshPasswdFreePayView(view);

        //组合支付view
        refreshBalanceCombineView(view);

        refreshPayBtn(view);
    }


    /**
     * The divider and the agreement entry are shown together, and only when an agreement URL
     * exists.
     */
    private static void initAgreementView(View root, PayTableShowConfig payTableShowConfig) {
        TextView tvAgreement = root.findViewById(R.id.tv_pay_installment_agreement);
        View vDivider = root.findViewById(R.id.v_pay_installment_agreement);
        if (TextUtils.isEmpty(payTableShowConfig.agreementUrl)) {
            vDivider.setVisibility(View.GONE);
            tvAgreement.setVisibility(View.GONE);
        } else {
            vDivider.setVisibility(View.VISIBLE);
            tvAgreement.setVisibility(View.VISIBLE);
            // A tap opens the agreement URL in the SDK web view activity.
            tvAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.launch(root.getContext(), payTableShowConfig.agreementUrl);
                }
            });
        }
    }


    /**
     * Switches between the normal method container and the combined balance-plus-card container.
     */
    private void refreshBalanceCombineView(View root) {
        // Either a balance combination or a wallet balance combination selects the combined
        // layout.
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {//选择组合支付
            IPayChooser nowCombinePayChooser = PayData.getNowCombinePayChooser();
            // A missing combined chooser is reported, and the method returns before touching
            // either container, so the previous layout stays.
            if (nowCombinePayChooser == null) {//防止未知数据问题
                ExceptionUtil.uploadSentry("EP1975", "组合支付 可组合支付方式为空");
                return;
            }

            // The two containers are always toggled as a pair, so only one of them is ever visible
            // after this.
            root.findViewById(R.id.ll_pay_method_container).setVisibility(View.GONE);
            root.findViewById(R.id.ll_pay_balance_combine_container).setVisibility(View.VISIBLE);

            // The combined row opens the same presenter selector as the normal method row.
            root.findViewById(R.id.ll_balance_combime_paymethod_expand).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.selectorClick();
                }
            });

            // The view is bound before the amount, since both write into the combined container
            // just shown.
            initBalanceCombineView(root, nowCombinePayChooser);
            initBalanceCombineAmount(root);

        } else {//普通支付方式
            root.findViewById(R.id.ll_pay_method_container).setVisibility(View.VISIBLE);
            root.findViewById(R.id.ll_pay_balance_combine_container).setVisibility(View.GONE);
        }
    }

    //余额 + 可组合卡
    private NetLoadImageView ivBalanceIcon;
    /**
     * Views of the combined layout, looked up again on every initBalanceCombineView call.
     */
    private TextView tvBalanceTitle;
    private TextView tvBalanceAmount;
    private TextView tvCardTitle;
    private TextView tvSwitchCardArrow;
    private NetLoadImageView ivCardIcon;

    /**
     * The balance part uses the wallet data when the current chooser is a wallet balance, and the
     * regular balance data otherwise; the card part always comes from the given chooser.
     */
    private void initBalanceCombineView(View root, IPayChooser payChooser) {
        tvBalanceTitle = root.findViewById(R.id.tvBalanceTitle);
        tvBalanceAmount = root.findViewById(R.id.tvBalanceAmount);
        ivBalanceIcon = root.findViewById(R.id.ivBalanceIcon);
        tvCardTitle = root.findViewById(R.id.tvCardTitle);
        tvSwitchCardArrow = root.findViewById(R.id.tvSwitchCardArrow);
        ivCardIcon = root.findViewById(R.id.ivCardIcon);

        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            // The wallet case uses a fixed title and adds a tips dialog when tips text exists.
            tvBalanceTitle.setText("藏宝阁钱包");
            tvBalanceAmount.setText("支付¥" + PayData.walletBalanceInfo.amount);
            ivBalanceIcon.defaultRes(PayData.walletBalanceInfo.getIconDefaultRes()).setImageUrl(PayData.walletBalanceInfo.getIconUrl());

            ImageView ivTips = root.findViewById(R.id.iv_balance_tips);
            if (!TextUtils.isEmpty(PayData.walletBalanceInfo.tips)) {
                ivTips.setVisibility(View.VISIBLE);
                ivTips.setOnClickListener(v ->
                        new TitleMessageFragment.Builder()
                                .setMsg(PayData.walletBalanceInfo.tips)
                                .show(getActivity()));
            } else {
                ivTips.setVisibility(View.GONE);
            }

        } else {
            // The regular balance row takes its title, amount and icon from PayData.balanceInfo.
            tvBalanceTitle.setText(PayData.balanceInfo.getTitle());
            tvBalanceAmount.setText("支付¥" + PayData.balanceInfo.amount);
            ivBalanceIcon.defaultRes(PayData.balanceInfo.getIconDefaultRes()).setImageUrl(PayData.balanceInfo.getIconUrl());
        }

        // The card row shows the combined chooser passed in, not nowPayChooser.
        tvCardTitle.setText(payChooser.getTitle());
        ivCardIcon.defaultRes(payChooser.getIconDefaultRes())
                .setImageUrl(payChooser.getIconUrl());

        // The arrow that switches to another card shows only when there is something else to
        // choose.
        if (showSwitchCombineChooser()) {
            tvSwitchCardArrow.setVisibility(View.VISIBLE);
            tvSwitchCardArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayBalanceCombineChooserFragment.showPayBalanceCombineFragment(getActivity());
                }
            });
        } else {
            tvSwitchCardArrow.setVisibility(View.GONE);
        }

    }

    /**
     * True only for a non-empty card list with more than one card, or with one card plus a
     * combinable balance. So 2 cards gives true, 1 card with a balance gives true, and 1 card
     * alone or an empty list gives false.
     */
    private static boolean showSwitchCombineChooser() {
        //具有多张可用卡 || 单张可用卡但包含余额
        return PayData.combineCardInfos != null &&
                !PayData.combineCardInfos.isEmpty() &&
                (PayData.combineCardInfos.size() > 1 || PayData.combineBalanceInfo != null);
    }


    /**
     * Set in initBalanceCombineAmount; it shows the card part of a combined payment.
     */
    private TextView tvCardAmount;//卡支付部分的实际支付金额
    /**
     * Fills the card part amount and the order amount block from PayData.combineGetPayAmount.
     */
    private void initBalanceCombineAmount(View root) {
        // A missing amount is reported, and the method returns without touching any amount view.
        GetPayAmount.Amount amount = PayData.combineGetPayAmount;
        if (amount == null) {//防止未知数据问题
            ExceptionUtil.uploadSentry("EP1972", "组合支付 获取支付金额为空");
            return;
        }

        //for cashier
        String cashierDisplayAmount;
        // The balance amount is shown only for a wallet chooser that has no combined quick pay id
        // but does have a combinable balance; every other case shows the quick pay amount.
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo && TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null) {
            cashierDisplayAmount = amount.displayBalanceAmount;
        } else {
            cashierDisplayAmount = amount.displayQuickPayAmount;
        }
        tvCardAmount = root.findViewById(R.id.tvCardAmount);
        // An empty display amount leaves the card amount text unchanged.
        if (!TextUtils.isEmpty(cashierDisplayAmount)) {
            tvCardAmount.setText("支付¥" + cashierDisplayAmount);
        }

        //orderPart
        View rlOrderView = root.findViewById(R.id.rlOrderContainer);
        TextView tvOriginalAmount = root.findViewById(R.id.tv_original_amount);
        TextView tvDiscount = root.findViewById(R.id.tvDiscount);
        TextView tvReturnDiscount = root.findViewById(R.id.tvReturnDiscount);

        TextView payOrderAmount = root.findViewById(R.id.tv_paymethod_order_amount);
        // The prefix "¥ " takes exactly two characters, which is what the span bounds below rely
        // on.
        String orderAmountText = "¥ " + amount.displayPayOrderAmount;
        SpannableString amountSpannable = new SpannableString(orderAmountText);
        // The sizes are in dp because the second argument is true. For "¥ 12.50", indices 0 to 2
        // are drawn at 22dp and indices 2 to 7 at 34dp.
        AbsoluteSizeSpan smallSpanSize = new AbsoluteSizeSpan(22, true);
        amountSpannable.setSpan(smallSpanSize, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan largeSpanSize = new AbsoluteSizeSpan(34, true);
        amountSpannable.setSpan(largeSpanSize, 2, amountSpannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        payOrderAmount.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        payOrderAmount.setText(amountSpannable);

        // The order block is shown only when there is an order coupon or a pay-return coupon
        // description.
        if (!TextUtils.isEmpty(amount.orderCouponDesc) || !TextUtils.isEmpty(amount.payReturnCouponDesc)) {
            rlOrderView.setVisibility(View.VISIBLE);

            //1.show orderOriginAmount
            BigDecimal originAmount = new BigDecimal(amount.orderAmount);
            // Both amounts must be numeric strings, because the BigDecimal constructor throws
            // NumberFormatException otherwise.
            BigDecimal discountAmount = new BigDecimal(amount.displayPayOrderAmount);
            // compareTo ignores scale, so "100" against "100.00" is equal and hides the original
            // price. "100.00" against "90.00" shows it.
            if (originAmount.compareTo(discountAmount) > 0) {
                tvOriginalAmount.setVisibility(View.VISIBLE);
                // For example, an order amount of 100.00 gives "原价¥100.00，".
                String originAmountStr = String.format("原价¥%s，", amount.orderAmount);
                SpannableString originAmountSpannable = new SpannableString(originAmountStr);
                StrikethroughSpan span = new StrikethroughSpan();
                // The span ends one character early, so the trailing comma is not struck through.
                originAmountSpannable.setSpan(span, 0, originAmountSpannable.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOriginalAmount.setText(originAmountSpannable);
            } else {
                tvOriginalAmount.setVisibility(View.GONE);
            }

            //2.show orderCoupon
            if (!TextUtils.isEmpty(amount.orderCouponDesc)) {
                // An order coupon shows its description in tvDiscount.
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(amount.orderCouponDesc);
            } else {
                // Without an order coupon, the surrounding llDiscount row is hidden along with its
                // text.
                tvDiscount.setVisibility(View.GONE);
                root.findViewById(R.id.llDiscount).setVisibility(View.GONE);
            }

            //3.show return coupon
            if (!TextUtils.isEmpty(amount.payReturnCouponDesc)) {
                // The pay-return coupon description is shown or hidden on its own, separately from
                // the order coupon.
                tvReturnDiscount.setVisibility(View.VISIBLE);
                tvReturnDiscount.setText(amount.payReturnCouponDesc);
            } else {
                tvReturnDiscount.setVisibility(View.GONE);
            }

        } else {
            // With neither coupon description, the whole order block is hidden, along with the
            // original price.
            rlOrderView.setVisibility(View.GONE);
        }
    }


}
