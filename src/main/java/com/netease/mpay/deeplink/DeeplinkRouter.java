/*
 * Routes incoming login deep links (H5, CBG, DaShen, Doulink and ticket logins) to the game's
 * RouteListener. When no listener is registered, the game counts as not started: the host app is
 * launched and the request is parked in its per-type state singleton. setMpayApi later hands the
 * parked CBG route, H5 link and ticket game data to the new listener, so the notify methods may
 * run before or after registration. isLoginShowing and handleBlockedMethodCall only read those
 * state singletons.
 */
package com.netease.mpay.deeplink;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.SdkBaseUtils;

/**
 * 融合登录路由器
 */
public class DeeplinkRouter {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built router.
     */
    private volatile static DeeplinkRouter instance;
    /**
     * The running game's listener; null means the game has not started, which is the first branch
     * most notify methods take.
     */
    private RouteListener mpayApi;


    private DeeplinkRouter() {

    }

    public static DeeplinkRouter getInstance() {
        if (instance == null) {
            synchronized (DeeplinkRouter.class) {
                if (instance == null) {
                    instance = new DeeplinkRouter();
                }
            }
        }
        return instance;
    }

    /**
     * H5登录被拉起，无论 SDK started or not
     */
    public void notifyH5Login(Activity activity, String sdkData) {
        if (mpayApi == null) {
            Logger2.d("MpayRoute: notifyH5Login : game not start，start game");
            DeeplinkUtils.launchHostApp(activity);
            // The H5 link is parked so that setMpayApi can hand it over through onTicket once the
            // game registers.
            H5LoginState.getInstance().start(sdkData);
        } else {
            Logger2.d("MpayRoute: notifyH5Login : game is running，notify MpayApi");
            mpayApi.onTicket(sdkData);
        }
    }

    public void notifyBlockedMethodCall(String methodName, Integer resultCode){
        // When no listener exists, blocked calls are dropped, not parked.
        if(mpayApi==null){
            Logger2.d("MpayRoute: notifyBlockedMethodCall : game not start，ignore");
        }else{
            Logger2.d("MpayRoute: notifyBlockedMethodCall : methodName = "+methodName+", requestCode = "+resultCode);
            mpayApi.onBlockedCall(methodName,resultCode);
        }
    }


    /**
     * 设置 MpayApi，并把待处理的登录交给它
     */
    public void setMpayApi(RouteListener mpayApi) {
        // Passing null only clears the listener and leaves every pending state untouched.
        this.mpayApi = mpayApi;
        // Handed over in the order CBG route, H5 link, ticket game data. The CBG and H5 states are
        // cleared after delivery, so a later setMpayApi call does not deliver them twice.
        if (this.mpayApi != null && CbgLoginState.getInstance().isPending()) {
            this.mpayApi.onRouteConfig(CbgLoginState.getInstance().route);
            CbgLoginState.getInstance().clearPending();
        }
        if (this.mpayApi != null && H5LoginState.getInstance().isActive()) {
            this.mpayApi.onTicket(H5LoginState.getInstance().link);
            H5LoginState.getInstance().reset();
        }
        // The ticket state is not cleared here, so while it stays pending each non-null
        // registration saves its game data again.
        if (this.mpayApi != null && TicketLoginState.getInstance().hasPendingTicketLogin()) {
            saveGameData(TicketLoginState.getInstance().getTicketData().gameData);
        }
    }

    /**
     * 融合判断是否login Activity 应该显示
     */
    public synchronized boolean isLoginShowing() {
        boolean isShowing = CbgLoginState.getInstance().isEnabled()
                || H5LoginState.getInstance().isEnabled()
                || DoulinkLoginState.getInstance().isEnabled();
        Logger2.d("MpayRoute: isLoginShowing : " + isShowing);
        return isShowing;
    }

    private static void saveGameData(String data) {
        // Empty data never overwrites the stored property, and TicketLoginData turns null game
        // data into "". So a ticket without game data leaves any earlier value in place.
        if (!TextUtils.isEmpty(data)) {
            SdkBaseUtils.setProp("GAME_DATA_FROM_MPAY_DEEPLINK", data);
        }
    }

    /**
     * result 为 true 时把待处理的 Doulink 链接交给 MpayApi，否则只清除待处理状态
     */
    public void handleDoulinkPending(boolean result) {
        // If result is true but no Doulink link is active, nothing happens. If result is false,
        // the state is reset and the link is not delivered.
        if (result) {
            if (DoulinkLoginState.getInstance().isActive()) {
                mpayApi.onError(DoulinkLoginState.getInstance().link);
                DoulinkLoginState.getInstance().reset();
            }
        } else {
            DoulinkLoginState.getInstance().reset();
        }
    }


    /**
     * CBG 跳转入口
     */
    public void notifyCbgLogin(Activity activity, RouteConfig config) {
        if (mpayApi == null) {
            Logger2.d("MpayRoute: notifyCBGLogin : game not start，start game");
            DeeplinkUtils.launchHostApp(activity);
            CbgLoginState.getInstance().setPendingRoute(config);
        } else {
            Logger2.d("MpayRoute: notifyCBGLogin : game is running，notify MpayApi");
            mpayApi.onRouteConfig(config);
        }
    }

    /**
     * 大神跳转入口
     */
    public void notifyDaShenLogin(Activity activity) {
        if (mpayApi == null) {
            Logger2.d("MpayRoute: notifyDaShenLogin : game not start，start game");
            DeeplinkUtils.launchHostApp(activity);
            // For DaShen only a flag is parked, and setMpayApi does not read it; a running game
            // gets onRouteReset instead.
            DaShenLoginState.getInstance().setEnabled(true);
        } else {
            Logger2.d("MpayRoute: notifyDaShenLogin : game is running，notify MpayApi");
            mpayApi.onRouteReset();
        }
    }

    public void notifyDoulinkAuth(Activity activity, String link) {
        // An already logged-in user gets the link through onError at once, before the running-game
        // check.
        if (SdkBaseUtils.hasLogin()) {
            Logger2.d("MpayRoute: notifyDoulinkAuth : user has login，notify MpayApi");
            mpayApi.onError(link);
        } else {
            if (mpayApi == null) {
                Logger2.d("MpayRoute: notifyDoulinkAuth : game not start，start game");
                DeeplinkUtils.launchHostApp(activity);
                DoulinkLoginState.getInstance().start(link);
            } else {
                // special login，don't notify api
                Logger2.d("MpayRoute: notifyDoulinkAuth : user not login，only schedule");
                // The link is parked but not delivered; handleDoulinkPending(true) later passes it
                // on through onError.
                DoulinkLoginState.getInstance().start(link);
            }
        }
    }

    public void notifyMpayTicketLogin(Activity activity, TicketLoginData ticketData) {
        if (mpayApi == null) {
            Logger2.d("MpayRoute: notifyMpayTicketLogin : game not start，start game");
            DeeplinkUtils.launchHostApp(activity);
            // setPendingTicket ignores a ticket that lacks a ticket or a source, so such a request
            // launches the host app with nothing parked.
            TicketLoginState.getInstance().setPendingTicket(ticketData);
        } else {
            Logger2.d("MpayRoute: notifyMpayTicketLogin : game is running，notify MpayApi");
            // Game data is saved before onResult, so the property is already set when the listener
            // handles the ticket.
            saveGameData(ticketData.gameData);
            mpayApi.onResult(ticketData);
        }
    }


    /**
     * 当回调方法被外界调用时，判断是否由融合登录拦截
     *
     * @return true，可拦截，否则放弃
     */
    public synchronized boolean handleBlockedMethodCall(String callerMethodName, Integer callerRequestCode) {
        // The || short-circuits: the first state that blocks the call wins, and later states are
        // not asked. It shares the router's monitor with isLoginShowing.
        return CbgLoginState.getInstance().blockLoginCall(callerMethodName, callerRequestCode)
                || H5LoginState.getInstance().blockLoginCall(callerMethodName, callerRequestCode)
                || DoulinkLoginState.getInstance().blockLoginCall(callerMethodName, callerRequestCode);
    }
}
