package com.netease.mpay.task.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.deeplink.TicketLoginData;
import com.netease.mpay.server.ServerException;

/**
 * Deeplink登录任务
 * 负责处理通过Deeplink进行的登录操作
 */
public class DeeplinkLoginTask extends AbstractLoginTask {
    // 存储Deeplink信息
    private final TicketLoginData deeplinkInfo;

    /**
     * 构造函数
     * 
     * @param activity Activity上下文
     * @param gameId 游戏ID
     * @param appKey 应用密钥
     * @param deeplinkInfo Deeplink信息对象
     * @param listener 登录结果回调监听器
     */
    public DeeplinkLoginTask(Activity activity, String gameId, String appKey, TicketLoginData deeplinkInfo, LoginResultCallback listener) {
        super(activity, gameId, appKey, new LoginOptions(), true, listener);
        // The ticket is stored unchecked. Validity is tested only when createDeeplink runs, so a
        // bad ticket fails the login with a reject error and not the constructor.
        this.deeplinkInfo = deeplinkInfo;
    }

    /**
     * 创建Deeplink数据
     * 直接返回构造函数中提供的Deeplink信息
     * 
     * @param taskContext 任务上下文
     * @return Deeplink数据对象
     * @throws ServerException.ServerRejectException 服务器拒绝异常，当Deeplink无效时抛出
     */
    @Override
    protected TicketLoginData createDeeplink(TaskContext taskContext) throws ServerException.ServerRejectException {
        // 验证Deeplink是否有效
        if (!TicketLoginData.isValidTicket(deeplinkInfo)) {
            // 使用插件门面获取本地化的登录失败消息
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        // 返回有效的Deeplink信息
        return deeplinkInfo;
    }
}
