package com.netease.ntunisdk.paylib.log;

/**
 * 日志工具类
 * 提供统一的日志输出方法，支持动态日志级别
 */
public class LogHelper {
    
    /**
     * 默认TAG
     */
    private static final String DEFAULT_TAG = "LogHelper";
    
    /**
     * 日志记录器实例
     */
    private static PaymentLogger logger = new DefaultLogger();
    
    /**
     * 私有构造函数，防止外部实例化
     */
    private LogHelper() {
    }
    
    /**
     * 初始化日志记录器
     * @param customLogger 自定义日志记录器
     */
    public static void init(PaymentLogger customLogger) {
        // A null logger is ignored and the current one, initially a DefaultLogger, stays in place.
        if (customLogger != null) {
            logger = customLogger;
        }
    }
    
    /**
     * 设置日志级别
     * @param level 日志级别
     */
    public static void setLogLevel(LogLevel level) {
        // Forwards to whichever logger init last installed, so a custom logger decides what the
        // level means.
        logger.setLogLevel(level);
    }
    
    /**
     * 获取当前日志级别
     * @return 当前日志级别
     */
    public static LogLevel getLogLevel() {
        return logger.getLogLevel();
    }
    
    /**
     * 打印详细日志
     * @param message 日志消息
     */
    public static void v(String message) {
        // Single-argument forms use DEFAULT_TAG, which DefaultLogger writes as "PayLib-LogHelper".
        v(DEFAULT_TAG, message);
    }
    
    /**
     * 打印详细日志
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void v(String tag, String message) {
        logger.verbose(tag, message);
    }
    
    /**
     * 打印调试日志
     * @param message 日志消息
     */
    public static void d(String message) {
        d(DEFAULT_TAG, message);
    }
    
    /**
     * 打印调试日志
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void d(String tag, String message) {
        logger.debug(tag, message);
    }
    
    /**
     * 打印信息日志
     * @param message 日志消息
     */
    public static void i(String message) {
        i(DEFAULT_TAG, message);
    }
    
    /**
     * 打印信息日志
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void i(String tag, String message) {
        logger.info(tag, message);
    }
    
    /**
     * 打印警告日志
     * @param message 日志消息
     */
    public static void w(String message) {
        w(DEFAULT_TAG, message);
    }
    
    /**
     * 打印警告日志
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void w(String tag, String message) {
        logger.warn(tag, message);
    }
    
    /**
     * 打印带异常的警告日志
     * @param message 日志消息
     * @param throwable 异常对象
     */
    public static void w(String message, Throwable throwable) {
        // A literal null as the second argument of w or e matches both the String and Throwable
        // overloads and does not compile; cast it to pick one.
        w(DEFAULT_TAG, message, throwable);
    }
    
    /**
     * 打印带异常的警告日志
     * @param tag 日志标签
     * @param message 日志消息
     * @param throwable 异常对象
     */
    public static void w(String tag, String message, Throwable throwable) {
        logger.warn(tag, message, throwable);
    }
    
    /**
     * 打印错误日志
     * @param message 日志消息
     */
    public static void e(String message) {
        e(DEFAULT_TAG, message);
    }
    
    /**
     * 打印错误日志
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void e(String tag, String message) {
        logger.error(tag, message);
    }
    
    /**
     * 打印带异常的错误日志
     * @param message 日志消息
     * @param throwable 异常对象
     */
    public static void e(String message, Throwable throwable) {
        e(DEFAULT_TAG, message, throwable);
    }
    
    /**
     * 打印带异常的错误日志
     * @param tag 日志标签
     * @param message 日志消息
     * @param throwable 异常对象
     */
    public static void e(String tag, String message, Throwable throwable) {
        logger.error(tag, message, throwable);
    }
    
    /**
     * 设置调试模式
     * @param isDebug 是否启用调试模式
     */
    public static void setDebugMode(boolean isDebug) {
        // The confirmation is logged after the switch, so the new setting filters it; with
        // DefaultLogger, enabling debug has already lowered the level to VERBOSE.
        logger.setDebug(isDebug);
        if (isDebug) {
            d("已启用调试模式日志");
        } else {
            i("已启用生产模式日志");
        }
    }
    
    /**
     * 是否处于调试模式
     * @return 是否处于调试模式
     */
    public static boolean isDebugMode() {
        return logger.isDebug();
    }
    
    /**
     * 获取当前日志记录器
     * @return 当前日志记录器
     */
    public static PaymentLogger getLogger() {
        // Returns the installed instance itself, so changes made through it affect every LogHelper
        // call.
        return logger;
    }
}
