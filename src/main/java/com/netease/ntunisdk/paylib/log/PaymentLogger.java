package com.netease.ntunisdk.paylib.log;

/**
 * 自定义日志接口
 * 供开发者实现自定义日志输出方式
 */
public interface PaymentLogger {
    /**
     * 设置日志级别
     * @param level 日志级别
     */
    void setLogLevel(LogLevel level);
    
    /**
     * 获取当前日志级别
     * @return 当前日志级别
     */
    LogLevel getLogLevel();
    
    /**
     * 打印详细日志
     * @param tag 日志标签
     * @param msg 日志内容
     */
    void verbose(String tag, String msg);
    
    /**
     * 打印调试日志
     * @param tag 日志标签
     * @param msg 日志内容
     */
    void debug(String tag, String msg);
    
    /**
     * 打印信息日志
     * @param tag 日志标签
     * @param msg 日志内容
     */
    void info(String tag, String msg);
    
    /**
     * 打印警告日志
     * @param tag 日志标签
     * @param msg 日志内容
     */
    void warn(String tag, String msg);
    
    /**
     * 打印带异常的警告日志
     * @param tag 日志标签
     * @param msg 日志内容
     * @param t 异常对象
     */
    void warn(String tag, String msg, Throwable t);
    
    /**
     * 打印错误日志
     * @param tag 日志标签
     * @param msg 日志内容
     */
    void error(String tag, String msg);
    
    /**
     * 打印带异常的错误日志
     * @param tag 日志标签
     * @param msg 日志内容
     * @param t 异常对象
     */
    void error(String tag, String msg, Throwable t);
    
    /**
     * 设置是否开启调试模式
     * @param isDebug 是否开启调试模式
     */
    void setDebug(boolean isDebug);
    
    /**
     * 获取是否处于调试模式
     * @return 是否处于调试模式
     */
    boolean isDebug();
}
