/*
 * Fetches a login ticket from the A50 SDK bridge and wraps it as TicketLoginData tagged "a50".
 * AbstractLoginTask.createRequest calls createDeeplink and builds the ticket login request from
 * the result.
 */
package com.netease.mpay.task.login;

import android.app.Activity;

import com.netease.mpay.bridge.a50.A50Exception;
import com.netease.mpay.bridge.a50.A50Proxy;
import com.netease.mpay.deeplink.TicketLoginData;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.task.BaseLoginTask;

/**
 * A50 SDK登录任务
 * 负责从本地SDK获取登录票据并完成登录流程
 */
public class A50LoginTask extends AbstractLoginTask {
    // 默认超时时间常量（毫秒）
    private static final int DEFAULT_TIMEOUT = 2000;
    // 延长的超时时间常量（毫秒）
    private static final int EXTENDED_TIMEOUT = 5000;
    
    // 是否使用延长的超时时间
    private final boolean extendedTimeout;
    
    /**
     * 构造函数
     * 
     * @param activity Activity上下文
     * @param gameId 游戏ID
     * @param appKey 应用密钥
     * @param extendedTimeout 是否延长超时时间
     * @param listener 登录结果回调监听器
     */
    public A50LoginTask(Activity activity, String gameId, String appKey, boolean extendedTimeout, BaseLoginTask.LoginResultCallback listener) {
        // The caller chooses only the timeout; the login options are always defaults and the
        // loading view is always requested.
        super(activity, gameId, appKey, new LoginOptions(), true, listener);
        this.extendedTimeout = extendedTimeout;
    }

    /**
     * The call blocks the running thread on getTicketSync for up to 2000 ms, or up to 5000 ms when
     * extendedTimeout is true.
     */
    @Override
    protected TicketLoginData createDeeplink(TaskContext taskContext) throws ServerException {
        try {
            // 保证A50Exception在此处可被捕获
            if (false) {
                throw (A50Exception) null;
            }
            // 根据配置选择超时时间
            int timeout = this.extendedTimeout ? EXTENDED_TIMEOUT : DEFAULT_TIMEOUT;
            // 同步获取A50 SDK票据
            String ticket = A50Proxy.getInstance().getTicketSync(timeout);
            // 创建ticket登录数据
            return new TicketLoginData(ticket, "a50");
        } catch (A50Exception e) {
            int ret = e.getCode();
            String msg;
            switch (ret) {
                default:
                    msg = e.getMessage();
                    break;
            }
            // Every A50Exception becomes a ServerException with code -1 and the SDK's own message.
            // The switch has only a default branch, so the SDK error code never changes that
            // message.
            throw new ServerException(-1, msg);
        }
    }
}
