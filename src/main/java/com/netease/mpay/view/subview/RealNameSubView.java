/*
 * Presents the real-name verification form. bindInputs caches the name and ID text as the user
 * types, and setupZone picks a country zone and, when there are several, a popup to change it.
 * updateIdHints adapts the labels and, when overseas handling is enabled, decides whether the form
 * can be submitted at all. submit validates the cached strings and hands them, with the current
 * countryCode, to the InputListener, turning a failure into a toast. initView must call bindInputs
 * before setupZone, because setupZone calls updateIdHints, which touches the edit fields, the ID
 * title and the submit button. The zone popup's row listener writes countryCode and zoneName back
 * into this view and calls updateIdHints again.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.server.response.RealnameInfoResponse;
import com.netease.mpay.storage.module.StringPair;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.IdVerifyTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.widget.DropListWindow;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class RealNameSubView extends SubView {

    public interface InputListener extends MessageListener {
        void onCancel();

        void openOverseasGuide();

        void verifyIdentity(String name, String id, String countryCode, IdVerifyTask.IdVerifyCallback cb);

        void confirmVerify(String message, boolean showClose);

        void startAlipayOnePass();
    }

    /**
     * zones holds StringPair entries whose key is used as the country code and whose value is the
     * display name, as setupZone and the zone adapter read them. The constructor takes forceVerify
     * first, then overseasEnabled, message, zones and alipayOnePassEnabled.
     */
    public static class InputParams {
        protected boolean overseasEnabled;
        protected boolean forceVerify;
        protected boolean alipayOnePassEnabled;
        protected String message;
        protected ArrayList zones;

        public InputParams(boolean forceVerify, boolean overseasEnabled, String message, ArrayList zones, boolean alipayOnePassEnabled) {
            this.message = message;
            this.forceVerify = forceVerify;
            this.overseasEnabled = overseasEnabled;
            this.zones = zones;
            this.alipayOnePassEnabled = alipayOnePassEnabled;
        }
    }

    /**
     * name and idNumber hold the trimmed text of the two edit fields and are updated after every
     * change. They stay null until the user types, which TextUtils.isEmpty treats as empty.
     */
    private String name;
    private String idNumber;
    private EditText nameEdit;
    private EditText idNumberEdit;
    private TextView idTitle;
    private Button submitButton;
    /**
     * isOverseas becomes true only when overseas handling is enabled and the selected zone is not
     * a supported code. submit then opens the guide instead of validating.
     */
    private boolean isOverseas = false;
    private DropListWindow zonePopup;
    /**
     * Package-private so that ZoneItemClickListener can store the chosen zone here. countryCode is
     * the StringPair key and zoneName is its value.
     */
    String countryCode;
    String zoneName;

    /**
     * Handles the keyboard action on the ID field. Besides submitting, it hides the soft keyboard,
     * which the submit button's own listener does not do.
     */
    private final View.OnClickListener submitClickListener = new ViewUtils.SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            submit();
            ViewUtils.hideSoftInput(activity);
        }
    };

    public RealNameSubView(Activity activity, InputParams params, InputListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_verify), params, listener);
    }

    /**
     * The checks run in order: overseas guide, empty name, then empty ID, so a blank name is
     * reported even when the ID is blank too. Only when all three pass does verifyIdentity run
     * with the current countryCode, which is still null when no zones were supplied.
     */
    private void submit() {
        if (isOverseas) {
            ((InputListener)listener).openOverseasGuide();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            showError(IdVerifyTask.InvalidField.REALNAME, PluginFacade.getText(activity, R.string.netease_mpay__realname_name_error));
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            showError(IdVerifyTask.InvalidField.ID_NUM, PluginFacade.getText(activity, R.string.netease_mpay__realname_id_error));
            return;
        }

        ((InputListener)listener).verifyIdentity(name, idNumber, countryCode, new IdVerifyTask.IdVerifyCallback() {
            @Override
            public void onVerified(RealnameInfoResponse response) {
                ((InputListener) listener).confirmVerify(response.message, response.showClose);
            }

            @Override
            public void onVerifyFailed(TaskCallback.TaskError error,
                                       String message,
                                       IdVerifyTask.InvalidField invalidField) {
                showError(invalidField, message);
            }
        });
    }

    private void bindInputs() {
        nameEdit = (EditText) rootView.findViewById(R.id.netease_mpay__realname_name);
        if (nameEdit != null) {
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null) {
                        return;
                    }
                    name = s.toString().trim();
                }
            });
        }
        idTitle = (TextView) rootView.findViewById(R.id.netease_mpay__realname_id_title);
        idNumberEdit = (EditText) rootView.findViewById(R.id.netease_mpay__realname_id);
        if (idNumberEdit != null) {
            idNumberEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null) {
                        return;
                    }
                    idNumber = s.toString().trim();
                }
            });
            // Pressing the keyboard action on the ID field goes through submitClickListener, so it
            // runs the same submit as the button.
            idNumberEdit.setOnEditorActionListener(new ViewUtils.ActionClickListener(submitClickListener));
        }

        submitButton = (Button) rootView.findViewById(R.id.netease_mpay__realname_positive);
    }

    private void setupZone() {
        ArrayList zones = ((InputParams)data).zones;
        // Example: null or empty zones give onlyCn, which hides the zone title and selector.
        // Exactly one zone shows its name without a selector. Two or more zones also build the
        // popup.
        boolean onlyCn = zones == null || zones.size() < 1;
        boolean onlyOne = zones != null && zones.size() == 1;
        View zone = rootView.findViewById(R.id.netease_mpay__realname_zone);
        TextView zoneTitle = (TextView) rootView.findViewById(R.id.netease_mpay__realname_zone_title);
        View zoneList = rootView.findViewById(R.id.netease_mpay__realname_zone_list);

        if (onlyCn) {
            zoneList.setVisibility(View.GONE);
            zoneTitle.setVisibility(View.GONE);
        } else {
            // Default to the first zone when none has been chosen yet
            if (TextUtils.isEmpty(countryCode)) {
                StringPair pair = (StringPair) zones.get(0);
                countryCode = pair.key;
                zoneName = pair.value;
            }
            // updateIdHints runs only on this branch; with no zones, the hints and title keep
            // their layout defaults and isOverseas stays false.
            updateIdHints();

            zoneTitle.setVisibility(View.VISIBLE);
            zoneTitle.setText(zoneName);
            zoneList.setVisibility(onlyOne ? View.GONE : View.VISIBLE);

            if (!onlyOne) {
                // The adapter keeps this view and zoneTitle so that row clicks can update the
                // selection. The arguments follow its constructor order: popup layout, list id,
                // item layout, item height, line height, maxVisibleItem, width, anchor view,
                // anchor offset and title.
                zonePopup = new ZoneListAdapter(
                        this, zones,
                        R.layout.netease_mpay__realname_country_zone_list,
                        R.id.netease_mpay__realname_zone_list,
                        R.layout.netease_mpay__realname_country_zone_list_item,
                        R.dimen.netease_mpay__list_item_02_height,
                        R.dimen.netease_mpay__line_05_height,
                        4,
                        -1,
                        zone,
                        R.dimen.netease_mpay__space_0,
                        zoneTitle
                );
                zone.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        if (zonePopup != null) {
                            toggleZonePopup(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Codes accepted by isMainlandCode get the ID-card hint and title, and every other code gets
     * the passport wording. When overseasEnabled is false, this method leaves the enabled state of
     * the inputs and the button text as they are.
     */
    final void updateIdHints() {
        if (Base64Util.isMainlandCode(countryCode)) {
            idNumberEdit.setHint(R.string.netease_mpay__realname_idcard_hint);
            idTitle.setText(R.string.netease_mpay__realname_id);
        } else {
            idNumberEdit.setHint(R.string.netease_mpay__realname_id_hint);
            idTitle.setText(R.string.netease_mpay__realname_passport);
        }

        if (((InputParams)data).overseasEnabled) {
            if (Base64Util.isSupportedCode(countryCode)) {
                submitButton.setText(R.string.netease_mpay__register_realname);
                nameEdit.setEnabled(true);
                idNumberEdit.setEnabled(true);
                isOverseas = false;
            } else {
                // Unsupported zones disable the inputs and turn the submit button into the guide entry
                ((InputListener) listener).showToast(PluginFacade.getText(activity, R.string.netease_mpay__oversea_realname_guide_hint));
                submitButton.setText(R.string.netease_mpay__oversea_realname_gm);
                nameEdit.setEnabled(false);
                idNumberEdit.setEnabled(false);
                isOverseas = true;
            }
        }
    }

    @Override
    void initView() {
        // bindInputs must come first, because setupZone may call updateIdHints, which dereferences
        // nameEdit, idNumberEdit, idTitle and submitButton.
        bindInputs();

        setupZone();

        TextView msgText = (TextView) rootView.findViewById(R.id.netease_mpay__realname_msg);
        String msg = ((InputParams) data).message;
        // An empty message in the params falls back to realnameMessage from the common global
        // config.
        if (TextUtils.isEmpty(msg)) {
            msg = new GlobalConfigStore(activity).getCommonConfig().realnameMessage;
        }
        AASProxy.getInstance().setNtSdkStringWithReplaceH22(activity, msgText, msg);

        Button closeButton = (Button) rootView.findViewById(R.id.netease_mpay__realname_negative);
        closeButton.setText(R.string.netease_mpay__close);
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((InputListener)listener).onCancel();
            }
        });

        // The button calls submit directly and, unlike the keyboard path, leaves the soft keyboard
        // open.
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                submit();
            }
        });

        View alipayOnePass = rootView.findViewById(R.id.netease_mpay__alipay_one_pass);
        // The one-pass entry needs all three conditions: the params flag, an installed Alipay app
        // and ChannelSupport.isLoginSupported for 20001. If any of them fails, the entry is
        // hidden.
        if (((InputParams) data).alipayOnePassEnabled && PackageUtils.isAlipayInstalled(activity)
                && ChannelSupport.isLoginSupported(activity, 20001)) {

            alipayOnePass.setVisibility(View.VISIBLE);
            DebouncedClickListener alipayClickListener = new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // The click is recorded under "realname_alipay" before the listener starts the
                    // flow.
                    StatsTracker.getInstance().trackClick(activity, "realname_alipay");
                    ((InputListener) listener).startAlipayOnePass();
                }
            };
            alipayOnePass.setOnClickListener(alipayClickListener.build());
        } else {
            alipayOnePass.setVisibility(View.GONE);
        }
    }

    /**
     * Errors surface only as a toast through the listener, so an empty message produces no
     * feedback at all.
     */
    private void showError(IdVerifyTask.InvalidField invalidField, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ((InputListener)listener).showToast(message);
    }

    /**
     * The popup is opened only when it is closed and dismissed only when it is open, so repeated
     * calls have no further effect. The shown callback does nothing.
     */
    public void toggleZonePopup(boolean show) {
        if (zonePopup == null) {
            return;
        }
        if (show) {
            if (!zonePopup.isShowing()) {
                zonePopup.show(activity, new DropListWindow.ShownCallback() {
                    @Override
                    public void onShown() {}
                });
            }
        } else {
            if (zonePopup.isShowing()) {
                zonePopup.dismiss();
            }
        }
    }

    @Override
    public void hide() {
        // The popup is dismissed after the base hide so that it does not remain over a hidden
        // form.
        super.hide();
        if (zonePopup != null && zonePopup.isShowing()) {
            zonePopup.dismiss();
        }
    }
}
