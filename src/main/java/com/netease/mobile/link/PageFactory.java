/*
 * Builds the PageInfo descriptors that name which page class to show for a login scene, passing
 * the initiator name and listener through. createStatusPage also sets the manager's show-status
 * flag. The update helpers choose between two page classes based on the app config's updateStyle.
 */
package com.netease.mobile.link;

public final class PageFactory {
    public static PageInfo createStatusPage(LoginScene loginType, LoginListener loginListener) {
        PageInfo page;
        // Dispatches on the scene's declaration order.
        switch (loginType.ordinal()) {
            // Each listed scene clears show-status; any other scene sets it and falls through to
            // StatusPage. Inserting or reordering LoginScene constants changes which scenes land
            // on each branch.
            case 2:
                MobileLinkManager.getInstance().setShowStatus(false);
                // Only RoleUpgrade, Verify and Status_Verify get their pages built directly here;
                // the two update branches defer to createUpdatePage.
                page = new PageInfo(LoginScene.RoleUpgrade, RoleUpgradePage.class.getName(), "", loginListener);
                return page;
            case 3:
                MobileLinkManager.getInstance().setShowStatus(false);
                page = new PageInfo(LoginScene.Verify, VerifyStatusPage.class.getName(), "", loginListener);
                return page;
            case 5:
                MobileLinkManager.getInstance().setShowStatus(false);
                return createUpdatePage(LoginScene.Update, loginListener);
            case 6:
                MobileLinkManager.getInstance().setShowStatus(false);
                return createUpdatePage(LoginScene.ForceUpdate, loginListener);
            case 8:
                MobileLinkManager.getInstance().setShowStatus(false);
                page = new PageInfo(LoginScene.Status_Verify, VerifyStatusPage.class.getName(), "", loginListener);
                return page;
        }
        MobileLinkManager.getInstance().setShowStatus(true);
        page = new PageInfo(LoginScene.Status, StatusPage.class.getName(), "", loginListener);
        return page;
    }

    public static PageInfo createUpdatePage(LoginScene loginType, LoginListener loginListener) {
        // A forced update always gets UpdatePage; otherwise updateStyle 2 selects SmsUpdatePage.
        // For example, Update with style 2 yields SmsUpdatePage, while ForceUpdate with style 2
        // yields UpdatePage.
        boolean isForceUpdate = (loginType == LoginScene.ForceUpdate);
        AppConfig appConfig = MobileLinkManager.getInstance().getConfig();
        return (isForceUpdate || appConfig.updateStyle != 2) ? new PageInfo(loginType, UpdatePage.class.getName(), "", loginListener) : new PageInfo(loginType, SmsUpdatePage.class.getName(), "", loginListener);
    }

    public static PageInfo createNamedPage(LoginScene loginType, String initiatorName, LoginListener loginListener) {
        AppConfig appConfig = MobileLinkManager.getInstance().getConfig();
        // Follows the same style rule as createUpdatePage, but has no forced-update exception and
        // carries the initiator name.
        return (appConfig.updateStyle == 2) ? new PageInfo(loginType, SmsUpdatePage.class.getName(), initiatorName, loginListener) : new PageInfo(loginType, UpdatePage.class.getName(), initiatorName, loginListener);
    }

    public static PageInfo createWebPage(LoginScene loginType, String pageUrl, String initiatorName, LoginListener loginListener) {
        PageInfo page = new PageInfo(loginType, WebPageFragment.class.getName(), initiatorName, loginListener);
        // The URL is set after construction because the constructor takes none; WebPageFragment
        // loads it when it binds its view.
        page.url = pageUrl;
        return page;
    }

    public static PageInfo createEmptyPage(LoginScene loginType, LoginListener loginListener) {
        // Passes a null initiator, where the other helpers pass "" or a given name.
        return new PageInfo(loginType, EmptyPage.class.getName(), null, loginListener);
    }

    public static PageInfo createHelpPage(LoginScene loginType, String initiatorName, LoginListener loginListener) {
        return new PageInfo(loginType, HelpPage.class.getName(), initiatorName, loginListener);
    }

    public static PageInfo createPhoneEntryPage(LoginScene loginType, String initiatorName, LoginListener loginListener) {
        // The phone-entry page is served by LinkController.
        return new PageInfo(loginType, LinkController.class.getName(), initiatorName, loginListener);
    }

    public static PageInfo createAccountPage(LoginScene loginType, String initiatorName, LoginListener loginListener) {
        return new PageInfo(loginType, AccountPage.class.getName(), initiatorName, loginListener);
    }

    public static PageInfo createBindPage(LoginScene loginType, String initiatorName, LoginListener loginListener) {
        // Always returns SmsUpdatePage, whatever updateStyle says.
        return new PageInfo(loginType, SmsUpdatePage.class.getName(), initiatorName, loginListener);
    }

    public static PageInfo createVerifyPage(LoginScene loginType, String initiatorName, LoginListener loginListener) {
        return new PageInfo(loginType, VerifyPage.class.getName(), initiatorName, loginListener);
    }

    public static PageInfo createYdPhonePage(LoginScene loginType, String initiatorName, LoginListener loginListener) {
        return new PageInfo(loginType, YdPhoneFragment.class.getName(), initiatorName, loginListener);
    }

    /** The page of a link's or verification's result, in the scene of the page that asked. */
    public static PageInfo createResultPage(LoginScene loginType, LoginListener loginListener) {
        return new PageInfo(loginType, ResultPage.class.getName(), "", loginListener);
    }
}
