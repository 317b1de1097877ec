/*
 * Real-name verification screen built from three sub-pages that SubviewFactory creates by id:
 * input (1), confirm (2) and about (3). bindViews() hides the back button and opens the input
 * page. A confirmed identity check there, or loadInfo() with a server response, fills the fields
 * and opens the confirm page through showVerifyView(). Confirm can go back to input or on to
 * about, and about closes back to confirm. Most user actions are forwarded to the
 * RealnameListener, and data must be a RealnameParams because the factory casts it whenever a page
 * is named or built.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.RealNameCallback;
import com.netease.mpay.server.response.RealnameInfoResponse;
import com.netease.mpay.task.IdVerifyTask;
import com.netease.mpay.task.RealnameInfoTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.subview.RealNameAboutView;
import com.netease.mpay.view.subview.RealNameSubView;
import com.netease.mpay.view.subview.RealNameUpdateView;
import com.netease.mpay.view.subview.SubView;
import com.netease.mpay.view.subview.SubViewManager;

import java.util.ArrayList;

public class RealnameContent extends BaseContent {

    /**
     * Values for the confirm page, filled by the input page or by loadInfo() and read whenever
     * page 2 is built or refreshed.
     */
    private String userName;
    private String idNumber;
    private String mobile;
    private String verifyCode;
    private boolean adultIdentity;
    /**
     * Extra info handed to the confirm page through setExtraInfo; cleared when a new identity
     * check starts.
     */
    private String pendingTicket;

    /**
     * Builds and switches the sub-pages for this content instance.
     */
    private final SubViewManager subviewManager = new SubviewFactory();

    /**
     * No age-tips config is passed, so this page gets AgeTips.EMPTY.
     */
    public RealnameContent(Activity activity, RealnameParams data, RealnameListener listener) {
        super(activity, data, listener, R.layout.netease_mpay__realname);
    }

    // Page ids: 1 = input, 2 = confirm, 3 = about.
    private class SubviewFactory extends SubViewManager {
        @Override
        protected String getPageName(int id) {
            // The input page's name follows timesUp, and the about page (3) gets no name.
            switch (id) {
                case 1:
                    return ((RealnameParams) data).timesUp ? "realname_ondoing_times_up" : "realname_ondoing_time_left";
                case 2:
                    return "realname_confirm";
                default:
                    return null;
            }
        }

        @Override
        public SubView createPage(int id) {
            // Each page is built from the fields as they are at that moment; showVerifyView()
            // refreshes page 2 when the fields change later.
            switch (id) {
                case 1:
                    // Input page: takes timesUp, ownedPending, realName, platforms and allowSkip
                    // from RealnameParams.
                    return new RealNameSubView(activity, new RealNameSubView.InputParams(
                            ((RealnameParams) data).timesUp,
                            ((RealnameParams) data).ownedPending,
                            ((RealnameParams) data).realName,
                            ((RealnameParams) data).platforms,
                            ((RealnameParams) data).allowSkip), new RealNameSubView.InputListener() {
                        // The name, id number and its region typed are kept for the confirm page (which
                        // takes them as its name, id number and id type); the host verifies them
                        // (onSmsSent carries name, id number, country code).
                        @Override
                        public void verifyIdentity(String name, String id, String countryCode, IdVerifyTask.IdVerifyCallback callback) {
                            // Stored as the code writes them: name into userName, id into mobile,
                            // countryCode into verifyCode; these are the fields that page 2 reads.
                            RealnameContent.this.userName = name;
                            RealnameContent.this.mobile = id;
                            RealnameContent.this.verifyCode = countryCode;
                            // A new check drops any ticket from an earlier loadInfo(), so page 2
                            // gets no stale extra info.
                            RealnameContent.this.pendingTicket = null;
                            ((RealnameListener) listener).onSmsSent(name, id, countryCode, callback);
                        }

                        /** Verified: the server's message (if any) is shown and the confirm page opens. */
                        @Override
                        public void confirmVerify(String message, boolean showClose) {
                            // A null or empty message shows no toast.
                            if (message != null && !message.isEmpty()) {
                                ((RealnameListener) listener).showToast(message);
                            }
                            showVerifyView();
                        }

                        @Override
                        public void showToast(String toast) {
                            ((RealnameListener) listener).showToast(toast);
                        }

                        @Override
                        public void onCancel() {
                            ((RealnameListener) listener).onCancel();
                        }

                        /** Zones this page cannot verify go to the host's web real-name page. */
                        @Override
                        public void openOverseasGuide() {
                            ((RealnameListener) listener).onSkip();
                        }

                        /** Alipay's one-pass verification runs in the host's web real-name page too. */
                        @Override
                        public void startAlipayOnePass() {
                            ((RealnameListener) listener).onSkip();
                        }
                    });
                case 2:
                    // Confirm page: takes userName, idNumber, verifyCode, mobile and adultIdentity
                    // in that order, plus token and faceVerified from RealnameParams and
                    // pendingTicket as extra info.
                    return new RealNameUpdateView(activity, new RealNameUpdateView.RealNameUpdateData(userName, idNumber, verifyCode, mobile, adultIdentity, ((RealnameParams) data).token, ((RealnameParams) data).faceVerified).setExtraInfo(pendingTicket),
                            new RealNameUpdateView.RealNameUpdateListener() {
                                @Override
                                public void onCancelRealName() {
                                    // Cancelling the confirm page returns to the input page
                                    // instead of leaving the screen.
                                    subviewManager.showPage(1);
                                }

                                @Override
                                public void submitRealName(String userName, String userMobile, String idNumber, String verifyCode, String extra, RealnameInfoTask.RealnameInfoCallback callback) {
                                    ((RealnameListener) listener).onAuthSubmit(userName, userMobile, idNumber, verifyCode, extra, callback);
                                }

                                // The submission result reaches the host as onRealnameStatus,
                                // separate from submitVerify's onRealnameChecked below.
                                @Override
                                public void submitAsync(boolean status, boolean showPopup) {
                                    ((RealnameListener) listener).onRealnameStatus(status, showPopup);
                                }

                                @Override
                                public void showToast(String toast) {
                                    ((RealnameListener) listener).showToast(toast);
                                }

                                // Dialog text becomes a host notice through onNotice.
                                @Override
                                public void showDialog(String toast) {
                                    ((RealnameListener) listener).onNotice(toast);
                                }

                                // Closing from page 2 ends the whole screen through the host,
                                // unlike onCancelRealName.
                                @Override
                                public void onClose() {
                                    ((RealnameListener) listener).onClose();
                                }

                                @Override
                                public void onAboutClick() {
                                    subviewManager.showPage(3);
                                }

                                @Override
                                public void submitVerify(boolean status, boolean showPopup) {
                                    ((RealnameListener) listener).onRealnameChecked(status, showPopup);
                                }

                                @Override
                                public void onError(TaskCallback.TaskError error, String formatMsg) {
                                    ((RealnameListener) listener).onTaskError(error, formatMsg);
                                }

                                @Override
                                public void detectFace(GLFaceDetectData detectData, RealNameCallback callback) {
                                    ((RealnameListener) listener).onFaceVerified(detectData, callback);
                                }
                            });
                case 3:
                    // The about page shows idNumberText from RealnameParams; closing it returns to
                    // the confirm page.
                    return new RealNameAboutView(activity, ((RealnameParams) data).idNumberText, new RealNameAboutView.RealNameAboutListener() {
                        @Override
                        public void onClose() {
                            subviewManager.showPage(2);
                        }
                    });
                default:
                    // Unknown ids produce no page.
                    return null;
            }
        }
    }

    /**
     * Opens the confirm page with the current fields. When getPage(2) returns a
     * RealNameUpdateView, that view is given a fresh RealNameUpdateData, because a page built
     * earlier holds the values from its build time.
     */
    private void showVerifyView() {
        SubView view = subviewManager.getPage(2);
        if (view instanceof RealNameUpdateView) {
            ((RealNameUpdateView) view).setData(new RealNameUpdateView.RealNameUpdateData(userName, idNumber, verifyCode, mobile, adultIdentity, ((RealnameParams) data).token, ((RealnameParams) data).faceVerified).setExtraInfo(pendingTicket));
        }
        subviewManager.showPage(2);
    }

    @Override
    protected void bindViews() {
        // show() made the back button visible; this page hides it and then opens the input page.
        setBackVisible(false);
        subviewManager.showPage(1);
    }

    /**
     * Fills every confirm field, including adultIdentity and pendingTicket, from a server response
     * and opens page 2; response must not be null.
     */
    public void loadInfo(RealnameInfoResponse response) {
        this.userName = response.userName;
        this.idNumber = response.idNumber;
        this.mobile = response.mobile;
        this.verifyCode = response.verifyCode;
        this.adultIdentity = response.adultIdentity;
        this.pendingTicket = response.pendingTicket;
        showVerifyView();
    }

    @Override
    public void release() {
        super.release();
        // Only the current sub-page is hidden; the manager itself is kept.
        SubView current = subviewManager.getCurrentPage();
        if (current != null) {
            current.hide();
        }
    }

    /**
     * Host side of the screen; sub-page events reach the host through these methods.
     */
    public interface RealnameListener extends ContentListener {
        /**
         * Parameters are named for SMS, but verifyIdentity passes the name, id and country code
         * into them.
         */
        void onSmsSent(String userName, String userMobile, String verifyCode, IdVerifyTask.IdVerifyCallback callback);

        void onAuthSubmit(String userName, String userMobile, String idNumber, String verifyCode, String extra, RealnameInfoTask.RealnameInfoCallback callback);

        void onRealnameStatus(boolean status, boolean showPopup);

        void onRealnameChecked(boolean status, boolean showPopup);

        /**
         * Called for both the overseas guide and Alipay one-pass.
         */
        void onSkip();

        void onNotice(String toast);

        void onBack();

        void onTaskError(TaskCallback.TaskError error, String formatMsg);

        void onFaceVerified(GLFaceDetectData detectData, RealNameCallback callback);
    }

    /**
     * Screen input: fields are package-private, set once here and read by the sub-page builders
     * and by showVerifyView().
     */
    public static class RealnameParams {
        boolean timesUp;
        boolean ownedPending;
        String realName;
        String idNumberText;
        ArrayList platforms;
        String token;
        boolean faceVerified;
        boolean allowSkip;

        public RealnameParams(boolean timesUp, boolean ownedPending, String realName, String idNumberText, ArrayList platforms, String token, boolean faceVerified, boolean allowSkip) {
            this.timesUp = timesUp;
            this.ownedPending = ownedPending;
            this.realName = realName;
            this.idNumberText = idNumberText;
            this.platforms = platforms;
            this.token = token;
            this.faceVerified = faceVerified;
            this.allowSkip = allowSkip;
        }
    }
}
