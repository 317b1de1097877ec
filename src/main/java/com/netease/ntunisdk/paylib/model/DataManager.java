/*
 * Keeps a single eagerly created holder for one flag that records whether data preloading has
 * finished. The flag starts false, setPreloaded sets it, and reset returns it to false.
 */
package com.netease.ntunisdk.paylib.model;

/**
 * DataManager - 数据管理单例类
 */
public class DataManager {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private  static  final DataManager INSTANCE = new DataManager();

    /**
     * 数据是否已预拉取完成
     */
    private boolean isPreloaded = false;

    private DataManager() {
    }

    /**
     * 获取DataManager单例
     *
     * @return DataManager实例
     */
    public static DataManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取数据预拉取状态
     *
     * @return 数据是否已预拉取完成
     */
    public boolean isPreloaded() {
        return isPreloaded;
    }

    /**
     * 设置数据预拉取状态
     */
    public void setPreloaded(boolean preloaded) {
        isPreloaded = preloaded;
    }

    /**
     * 重置数据预拉取状态
     */
    public void reset() {
        isPreloaded = false;
    }
}
