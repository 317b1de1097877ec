/*
 * Mutable value holder with 34 private fields, each with one setter that assigns its argument and
 * one getter that returns it, with no validation, conversion or cross-field logic. No method
 * touches more than one field, so setters may be called in any order and for any subset. An unset
 * field keeps its Java default of null, 0 or false. Most accessors are get/set plus the field
 * name, but update_filter_code and is_unifix_overlay use camelCase accessors. The JSONArray field
 * is held by reference, so that array object is shared with whoever supplied or fetched it.
 */
package com.netease.ntunisdk.unifix.model;

import org.json.JSONArray;

public class PostRequestModel {
    /**
     * String fields start as null and their setters accept null, so readers must not assume a
     * value is present.
     */
    private String version_name;
    /**
     * Int fields start at 0, so a getter cannot tell an explicit 0 from a value that was never
     * set.
     */
    private int version_code;
    private String channel_id;
    private String project;
    private String server_name;
    private String transid;
    private String device_id;
    private String brand;
    private String model;
    private String data_id;
    private String install_id;
    /**
     * The only long field, so values above 2,147,483,647, which would overflow an int, fit here.
     */
    private long unix_milli;
    private int patch_result_code;
    private String current_device_id;
    /**
     * Reached through setUpdateFilterCode and getUpdateFilterCode, not set/getUpdate_filter_code
     * as the other fields' naming would suggest.
     */
    private int update_filter_code;
    private String appkey;
    /**
     * Holds the caller's JSONArray object itself, so mutating that array later also changes what
     * getBase_apk_abi_list returns.
     */
    private JSONArray base_apk_abi_list;
    private int base_version_code;
    private String base_version_name;
    private String bundle_identifier;
    private int diff_download_code;
    /**
     * Defaults to false, and its getter is named getEb.
     */
    private boolean eb;
    private String ip;
    private int is_cps_apk;
    private String language;
    private int net_type;
    private int not_update_reason;
    private String system_level;
    private int unifix_status;
    private String unifix_level;
    private int unifix_version_code;
    private String unifix_device_id;
    private int is_unifix;
    /**
     * Accessed only via setIsUnifixOverlay and getIsUnifixOverlay.
     */
    private int is_unifix_overlay;


    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getTransid() {
        return transid;
    }

    public void setTransid(String transid) {
        this.transid = transid;
    }

    public String getDevice_id() {
        return device_id;
    }
    /**
     * Keeps the reference exactly as given, including null, and makes no copy.
     */
    public void setBase_apk_abi_list(JSONArray base_apk_abi_list) {
        this.base_apk_abi_list = base_apk_abi_list;
    }
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * Takes a long, so an int argument widens without loss, and no range check is applied.
     */
    public void setUnix_milli(long unix_milli) {
        this.unix_milli = unix_milli;
    }

    public String getBrand() {
        return brand;
    }

    public int getBase_version_code() {
        return base_version_code;
    }

    public String getModel() {
        return model;
    }

    /**
     * Returns the stored instance, so adding to or removing from it edits this model's data as
     * well.
     */
    public JSONArray getBase_apk_abi_list() {
        return base_apk_abi_list;
    }

    public String getData_id() {
        return data_id;
    }

    public String getBase_version_name() {
        return base_version_name;
    }

    public void setBase_version_code(int base_version_code) {
        this.base_version_code = base_version_code;
    }

    public String getInstall_id() {
        return install_id;
    }

    public void setBase_version_name(String base_version_name) {
        this.base_version_name = base_version_name;
    }

    public long getUnix_milli() {
        return unix_milli;
    }

    public String getBundle_identifier() {
        return bundle_identifier;
    }

    public int getDiff_download_code() {
        return diff_download_code;
    }

    public boolean getEb() {
        return eb;
    }

    public String getIp() {
        return ip;
    }

    public int getIs_cps_apk() {
        return is_cps_apk;
    }

    public String getLanguage() {
        return language;
    }

    public int getNet_type() {
        return net_type;
    }

    public int getNot_update_reason() {
        return not_update_reason;
    }

    public String getSystem_level() {
        return system_level;
    }

    public String getUnifix_level() {
        return unifix_level;
    }

    public int getUnifix_status() {
        return unifix_status;
    }

    public int getUnifix_version_code() {
        return unifix_version_code;
    }

    public void setIs_cps_apk(int is_cps_apk) {
        this.is_cps_apk = is_cps_apk;
    }

    public void setSystem_level(String system_level) {
        this.system_level = system_level;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPatch_result_code(int patch_result_code) {
        this.patch_result_code = patch_result_code;
    }

    public void setNot_update_reason(int not_update_reason) {
        this.not_update_reason = not_update_reason;
    }

    public void setNet_type(int net_type) {
        this.net_type = net_type;
    }

    public void setEb(boolean eb) {
        this.eb = eb;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDiff_download_code(int diff_download_code) {
        this.diff_download_code = diff_download_code;
    }

    public void setBundle_identifier(String bundle_identifier) {
        this.bundle_identifier = bundle_identifier;
    }

    public void setUnifix_status(int unifix_status) {
        this.unifix_status = unifix_status;
    }

    public void setUnifix_level(String unifix_level) {
        this.unifix_level = unifix_level;
    }

    public void setUnifix_version_code(int unifix_version_code) {
        this.unifix_version_code = unifix_version_code;
    }

    public void setCurrent_device_id(String current_device_id) {
        this.current_device_id = current_device_id;
    }

    public String getCurrent_device_id() {
        return current_device_id;
    }

    public String getUnifix_device_id() {
        return unifix_device_id;
    }

    public void setUnifix_device_id(String unifix_device_id) {
        this.unifix_device_id = unifix_device_id;
    }

    /**
     * Assigns update_filter_code directly, and any int, negatives included, is kept as is.
     */
    public void setUpdateFilterCode(int update_filter_code) {
        this.update_filter_code = update_filter_code;
    }

    public int getUpdateFilterCode() {
        return update_filter_code;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setIs_unifix(int is_unifix){
        this.is_unifix = is_unifix;
    }

    public String getAppkey() {
        return appkey;
    }

    public int getPatch_result_code() {
        return patch_result_code;
    }

    public void setInstall_id(String install_id) {
        this.install_id = install_id;
    }

    public int getIs_unifix() {
        return is_unifix;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Stores into is_unifix_overlay, and any int is accepted, not only 0 or 1.
     */
    public void setIsUnifixOverlay(int is_unifix_overlay) {
        this.is_unifix_overlay = is_unifix_overlay;
    }

    public int getIsUnifixOverlay() {
        return is_unifix_overlay;
    }
}
