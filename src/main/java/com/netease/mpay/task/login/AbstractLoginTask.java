package com.netease.mpay.task.login;

import android.app.Activity;

import com.netease.mpay.Logger2;
import com.netease.mpay.deeplink.TicketLoginData;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.TicketLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.task.BaseLoginTask;

import org.json.JSONObject;

/**
 * 基于Ticket json的登录任务抽象类
 * 封装了基于Ticket登录的通用逻辑，包括创建登录请求和处理登录结果
 */
public abstract class AbstractLoginTask extends BaseLoginTask {
    // 存储Deeplink解析结果
    private TicketLoginData deeplinkResult;
    
    /**
     * 构造函数
     * 
     * @param activity Activity上下文
     * @param gameId 游戏ID
     * @param appKey 应用密钥
     * @param options 登录选项
     * @param showLoading 是否显示加载中界面
     * @param listener 登录结果回调监听器
     */
    protected AbstractLoginTask(Activity activity, String gameId, String appKey, LoginOptions options, boolean showLoading, LoginResultCallback listener) {
        // The showLoading value is passed up, but shouldShowLoading() below returns true whatever
        // was given.
        super(activity, gameId, appKey, options, showLoading, listener);
    }

    /**
     * 创建登录请求
     * 基于Ticket登录方式构造登录请求
     * 
     * @param taskContext 任务上下文
     * @return 登录请求对象
     * @throws ServerException 服务器异常
     */
    @Override
    protected LoginRequest createRequest(TaskContext taskContext) throws ServerException {
        // 创建Deeplink数据（由子类实现）
        deeplinkResult = createDeeplink(taskContext);
        // 基于Ticket登录请求的具体实现
        return new TicketLoginRequest(
                gameId,          // 游戏ID
                taskContext.profile.deviceId,  // 设备ID
                deeplinkResult); // Ticket登录数据
    }

    /**
     * 为登录响应添加Ticket登录标志
     * 在扩展信息中添加is_from_ticket_login标志，用于标识这是基于Ticket的登录
     * 
     * @param resp 登录响应对象
     */
    protected void addTicketLoginFlag(LoginResp resp) {
        // A response with no ext info gets no flag. onLoginSuccess calls this before it builds the
        // LoginInfoBuilder, so the persisted info sees the updated JSON.
        if (resp.extInfoJson != null) {
            // If the JSON cannot be parsed, the error is logged and extInfoJson keeps its original
            // text.
            try {
                // 解析现有的扩展信息JSON
                JSONObject extInfo = new JSONObject(resp.extInfoJson);
                // 添加Ticket登录标志
                extInfo.put("is_from_ticket_login", true);
                // 更新扩展信息
                resp.extInfoJson = extInfo.toString();
            } catch (Exception e) {
                // 记录异常
                Logger2.logException(e);
            }
        }
    }

    /**
     * 处理登录成功的响应
     * 添加Ticket登录标志并准备登录信息
     * 
     * @param taskContext 任务上下文
     * @param resp 登录响应对象
     */
    @Override
    protected void onLoginSuccess(TaskContext taskContext, LoginResp resp) {
        // 添加Ticket登录标志
        addTicketLoginFlag(resp);
        // 准备响应（由子类可能重写）
        onPrepareResponse(resp);
        // 持久化登录信息
        persistLoginInfo(taskContext, resp, new AccountUtils.LoginInfoBuilder(resp), true);
    }

    /**
     * 准备登录响应
     * 子类可以重写此方法以进行特定的响应准备工作
     * 
     * @param resp 登录响应对象
     */
    protected void onPrepareResponse(LoginResp resp) {
        // 默认实现为空，由子类重写
    }

    /**
     * 创建Deeplink数据
     * 由子类实现，根据具体的登录方式创建相应的Deeplink数据
     * 
     * @param taskContext 任务上下文
     * @return Deeplink数据对象
     * @throws ServerException 服务器异常
     */
    protected abstract TicketLoginData createDeeplink(TaskContext taskContext) throws ServerException;

    /**
     * 是否显示加载中界面
     * 基于Ticket的登录始终显示加载中界面
     * 
     * @return true表示显示加载中界面
     */
    @Override
    protected boolean shouldShowLoading() {
        // This override ignores the showLoading constructor argument for every ticket based login.
        return true;
    }
}
