/*
 * Collects the fixed values that the update and hot-fix code shares. These are a regex for dex
 * entry names, string keys and file names, and small int code sets for patch status, query results
 * and hot-fix kinds. Nothing here holds state or runs. Every String and int member is a
 * compile-time constant, so the compiler copies its value into the classes that use it, and those
 * classes must be rebuilt when a value changes. Each int group is plain numbers with no enum type,
 * so callers must keep the groups' codes apart themselves.
 */
package com.netease.ntunisdk.unifix.Share;

import java.util.regex.Pattern;

/**
 * Only static members are declared and no constructor, so Java supplies a public default one whose
 * instances carry no data.
 */
public class ShareConstants {
    /**
     * With matches(), "classes.dex", "classes2.dex" to "classes9.dex" and "classes10.dex" or
     * higher pass, each optionally followed by ".jar". "classes1.dex" and "classes01.dex" fail,
     * because a single digit must be 2 to 9 and a longer number cannot start with 0. The dots
     * before dex and jar are escaped, so "classes2xdex" fails too.
     */
    public static final Pattern CLASS_N_PATTERN = Pattern.compile("classes(?:[2-9]{0,1}|[1-9][0-9]+)\\.dex(\\.jar)?");

    public static final String DIRECTORY = "directory";

    public static final String MAC = "mac";

    public static final String BUNDLE_IDENTIFIER = "bundle_identifier";

    public static final String CPS_CHANNEL = "cps_channel";

    /**
     * These values end in "_cn" and leave out the district word of the constant names, so they
     * cannot be rebuilt from the names.
     */
    public static final String DISTRICT_COUNTRY_CN = "country_cn";
    public static final String DISTRICT_SUBDIVISION_CN = "subdivision_cn";
    public static final String DISTRICT_CITY_CN = "city_cn";

    public static final String BACKGROUND_IMAGE_DOWNLOAD_ADDRESS = "background_image_download_address";

    public static final String GAME_ID = "game_id";
    public static final String CHANNEL_ID = "channel_id";

    public static final String IS_REPORTED_FULL_FIX_SUCCESS_CODE = "is_reported_full_fix_success_code";

    /**
     * A name built from this prefix, such as "changed_classes2.dex", fails CLASS_N_PATTERN under
     * matches() because of the leading "changed_", although find() would report the "classes2.dex"
     * inside it.
     */
    public static final String CHANGED_CLASSES_DEX_PREFIX = "changed_classes";

    public static final String INTENT_PATCH_LIBS_PATH = "intent_patch_libs_path";

    /**
     * These are the standard Android ABI names used for the lib/<abi> directories of an APK. They
     * are exact, case-sensitive strings.
     */
    public static final String LIB_ARMEABI = "armeabi";
    public static final String LIB_ARMEABI_V7A = "armeabi-v7a";
    public static final String LIB_ARM64_V8A = "arm64-v8a";
    public static final String LIB_X86 = "x86";
    public static final String LIB_X86_64 = "x86_64";

    public static final String UNIFIX_OPTIMIZE_DEX = "optimize_dex";

    public static final String UNIFIX_APPLICATION_INFO = "unifixApplication.info";

    /**
     * Status codes 0 to 9 form one group, each value used once. They are plain ints, so the
     * compiler does not stop reuse, and a new status needs an unused value such as 10.
     */
    public static final int UNIFIX_STATUS_DOWNLOAD_SUCCESS = 0;

    public static final int UNIFIX_STATUS_PATCH_SUCCESS = 1;

    public static final int UNIFIX_STATUS_PATCH_FAIL = 2;

    public static final int UNIFIX_STATUS_NULL = 3;

    public static final int UNIFIX_STATUS_DOWNLOAD_FAILED = 4;

    public static final int UNIFIX_STATUS_FIX_START = 5;

    public static final int UNIFIX_STATUS_FIX_SUCCESS = 6;

    public static final int UNIFIX_STATUS_FIX_FAILED = 7;

    public static final int UNIFIX_STATUS_LAUNCH_CRASH = 8;

    public static final int UNIFIX_STATUS_NOT_UPDATE = 9;

    /**
     * Its value is "record_unifix_status", which differs from REAL_UNIFIX_STATUS's "unifix_status"
     * further down, so the two constants name different keys.
     */
    public static final String UNIFIX_STATUS = "record_unifix_status";

    public static final String UNIFIX_VERSION_CODE = "unifix_version_code";

    public static final String UNIFIX_VERSION_CODE_CHANGE = "unifix_version_code_change";

    public static final String UNIFIX_DEVICE_ID = "unifix_device_id";

    public static final String UNIFIX_NATIVE_LIBRAY_DIR = "unifix_native_library_dir";

    public static final String UNIFIX_LEVEL = "unifix_level";

    public static final String APPLICATION_FIX_FAILED = "application_fix_failed";

    public static final String APPLICATION_MATCH_FAILED = "application_match_failed";

    public static final String APPLICATION_MATCH_FAILED_CRASH_BACKUP = "application_match_failed_crash_backup";

    public static final String SPLIT_APK_DEX_SUM = "split_apk_dex_sum";

    public static final String SPLIT_APK_LIB_SUM = "split_apk_lib_sum";

    public static final String LAUNCH_CRASH_TIME = "launch_crash_time";

    public static final String UNIX_MILLI = "unix_milli";

    public static final String CONFIG_INFO_STR = "config_info_str";

    /**
     * This value is in upper case, as are IS_RETRY_PATCH, IS_DOWNLOAD_STATUS and
     * IS_EXECUTE_QUERY_UPDATE, while most keys here are lower case. String comparison is
     * case-sensitive, so "is_app_launch_status" would not equal it.
     */
    public static final String IS_APP_LAUNCH_STATUS = "IS_APP_LAUNCH_STATUS";

    public static final String IS_RETRY_PATCH = "IS_RETRY_PATCH";

    public static final String IS_ROLLBACK = "is_rollback";

    public static final String IS_CPS_APK = "is_cps_apk";

    public static final String IS_BASE_VERSION_CODE = "is_base_version_code";

    public static final String PACKAGE_NAME = "package_name";

    public static final String DOWNLOAD_FULL_APK_FLAG = "download_full_apk_flag";

    public static final String OLD_APK_DIGEST = "old_apk_digest";

    public static final String APK_MD5 = "apk_md5";

    public static final String APK_SIZE = "apk_size";

    public static final String NEW_APK_SIZE = "new_apk_size";

    public static final String NEW_APK_MD5 = "new_apk_md5";

    public static final String NEW_APK_MD5_HEX = "new_apk_md5_hex";

    public static final String NEW_APK_ADDRESS = "new_apk_address";

    public static final String NEW_APK_NAME = "new_apk_name";

    public static final String BASE_APK_PATH = "base_apk_path";

    public static final String NETEASE = "netease";

    public static final String DIFF_NAME = "diff_name";

    public static final String DIFF_SIZE = "diff_size";

    public static final String DIFF_MD5 = "diff_md5";

    public static final String DIFF_ADDRESS = "diff_address";

    public static final String APK_DOWNLOAD_ADDRESS = "apk_download_address";

    public static final String APK_NAME = "apk_name";

    public static final String OLD_APK_MD5 = "old_apk_md5";

    public static final String OLD_APK_VERSION_CODE = "old_apk_version_code";

    public static final String BASE_VERSION_CODE = "base_version_code";

    public static final String OLD_APK_VERSION_NAME = "old_apk_version_name";

    public static final String BASE_VERSION_NAME = "base_version_name";

    public static final String SIGN_MD5 = "sign_md5";
    public static final  String SIGN_SHA1 = "sign_sha1";

    public static final String DOWNLOAD_NET_LIMIT = "download_net_limit";

    public static final String DOWNLOAD_NET_LIMIT_WIFI = "download_net_limit_wifi";

    public static final String DOWNLOAD_THREAD_NUM = "download_thread_num";

    public static final String DOWNLOAD_THREAD_NUM_WIFI = "download_thread_num_wifi";

    public static final String NOTIFICATION_PROMPT = "notification_prompt";

    public static final String UPDATE_REGULARLY = "update_regularly";

    public static final String PRE_DOWNLOAD = "pre_download";

    public static final String IS_DOWNLOAD_STATUS = "IS_DOWNLOAD_STATUS";

    public static final String IS_NOT_NEXT_TIME_UNFORCED = "is_not_next_time_unforced";

    /**
     * The value is just "lib", a word not in the constant's name. Joined with "/" and an ABI
     * constant above it gives a path such as "lib/arm64-v8a".
     */
    public static final String SO_PATH = "lib";

    /**
     * Query results run from -1 to 18 with no gaps or repeats, and -1 is the only negative code. A
     * test such as code >= 0 therefore separates QUERY_STATUS_INVALID_VALUE from every real
     * result.
     */
    public static final int QUERY_STATUS_INVALID_VALUE = -1;
    public static final int QUERY_STATUS_SUCCESS = 0;
    public static final int QUERY_STATUS_MATCH_FAIL = 1;
    public static final int QUERY_STATUS_CONFIG_ALREADY_EXIST = 2;
    public static final int QUERY_STATUS_ACQUIRE_CONFIG_FAIL = 3;
    public static final int QUERY_STATUS_CONTEXT_NULL = 4;
    public static final int QUERY_STATUS_URL_NULL = 5;
    public static final int QUERY_STATUS_RETRY = 6;
    public static final int QUERY_STATUS_NO_UPDATE = 7;
    public static final int QUERY_STATUS_APPLICATION_FAILED = 8;
    public static final int QUERY_STATUS_IS_BASE_VERSION_CODE = 9;
    public static final int QUERY_STATUS_UNCONTROLLABLE_VER_UPDATE = 10;
    public static final int QUERY_STATUS_ALREADY_PRE_DOWNLOAD = 11;
    public static final int QUERY_STATUS_PRE_DOWNLOAD_AND_OVERLAY_ONLINE = 12;
    public static final int QUERY_STATUS_DIRECTLY_OVERLAY_INSTALL = 13;
    public static final int QUERY_STATUS_DIRECTLY_OVERLAY_INSTALL_FORCE = 14;
    public static final int QUERY_STATUS_CRASH_TIME_MORE_THAN_3 = 15;
    public static final int QUERY_STATUS_INTERNET_PROBLEM = 16;
    public static final int QUERY_STATUS_UNCONTROLLABLE_VER_UPDATE_OPTIONAL = 17;
    public static final int QUERY_STATUS_UNCONTROLLABLE_VER_UPDATE_DIRECTLY_OVERLAY_INSTALL = 18;

    /**
     * 102400 is 100 × 1024. A buffer of this length would cover a 1,048,576-byte file in 11 fills:
     * 10 full ones and a last one of 24,576 bytes.
     */
    public static final int MD5_FILE_BUF_LENGTH = 102400;

    /**
     * SHA256 holds the hyphenated name "SHA-256", while SHA1 holds "SHA1" with no hyphen, so the
     * two are not spelled in the same style.
     */
    public static final String MD5 = "MD5";
    public static final String SHA1 = "SHA1";
    public static final String SHA256 = "SHA-256";


    public static final String  ALLOW_UNIFIX = "allow_unifix";
    public static final String  ALLOW_UNIFIX_BACKUP = "allow_unifix_backup";
    public static final String  ALLOW_ROOT = "allow_root";
    public static final String  ALLOW_EMULATOR = "allow_emulator";
    public static final String  NETWORK_LIMITATION = "network_limitation";
    public static final String  SUB_ABI = "sub_abi";
    public static final String  PROBABILITY = "probability";

    public static final String UNCONTROLLABLE_VER_FORCE = "uncontrollable_ver_force";
    public static final String IS_NOT_NEXT_TIME_UNCONTROLLABLE_VER = "is_not_next_time_uncontrollable_ver";

    public static final String NEW_FULL_APK_VERSION_CODE = "new_full_apk_version_code";
    public static final String NEW_FULL_APK_VERSION_NAME = "new_full_apk_version_name";

    public static final String  FORCED_INSTALLATION = "forced_installation";
    public static final String  FORCED_WIFI = "forced_wifi";
    public static final String  UNFORCE_PROMPT_UPDATE = "unforce_prompt_update";
    public static final String  UNFORCED_WIFI = "unforced_wifi";
    /**
     * Its value is only "download_behavior", without the unforced-update part of the constant
     * name.
     */
    public static final String  UNFORCED_UPDATE_DOWNLOAD_BEHAVIOR = "download_behavior";

    public static final String  OVERLAY_INSTALLATION = "overlay_installation";
    public static final String IS_OVERLAY_UPDATE = "is_overlay_update";
    public static final String OVERLAY_INSTALL_STATUS = "overlay_install_status";
    public static final String OVERLAY_UPDATE_OPTIONAL = "overlay_update_optional";

    public static final String PROMPT_TITLE = "prompt_title";
    public static final String PROMPT_CONTENT = "prompt_content";
    public static final String PROMPT_AFTER = "prompt_after";
    public static final String PROMPT_NETWORK = "prompt_network";

    public static final String LATEST_DOWNLOAD_FAULT_TOLERANCE = "latest_download_fault_tolerance";

    /**
     * Its value is the short "uf". The names that follow end in .info or .apk, unlike the bare key
     * strings elsewhere. Each backup name differs from its main name only by "Backup" inserted
     * before ".info".
     */
    public static final String UNIFIX_PACKAGE_NAME = "uf";
    public static final String UNIFIX_CONFIG_INFO = "unifixConfig.info";
    public static final String UNIFIX_OTHER_INFO = "unifixOther.info";
    public static final String UNIFIX_OTHER_INFO_BACKUP = "unifixOtherBackup.info";
    public static final String UNIFIX_APK_CONFIG_INFO = "unifixApkConfig.info";
    public static final String UNIFIX_APK_CONFIG_INFO_BACKUP = "unifixApkConfigBackup.info";
    public static final String UNIFIX_PRE_DOWNLOAD_INFO = "unifixPreDownload.info";

    public static final String IS_EXECUTE_QUERY_UPDATE = "IS_EXECUTE_QUERY_UPDATE";

    /**
     * Each meta-data value is the upper-case text of its constant name without the META_DATA
     * prefix, e.g. "UNIFIX_APP_KEY".
     */
    public static final String META_DATA_UNIFIX_PROJECT = "UNIFIX_PROJECT";
    public static final String META_DATA_UNIFIX_CHANNEL_ID = "UNIFIX_CHANNEL_ID";
    public static final String META_DATA_UNIFIX_SERVER_NAME = "UNIFIX_SERVER_NAME";
    public static final String META_DATA_UNIFIX_APP_KEY = "UNIFIX_APP_KEY";

    public static final String MODEL = "model";
    public static final String BRAND = "brand";
    public static final String SYSTEM_LEVEL = "system_level";
    public static final String ANDROID_VER = "android_ver";
    public static final String APP_VER = "app_ver";
    public static final String MOBILE_VER = "mobile_ver";
    public static final String IS_EMULATOR = "is_emulator";
    public static final String ONLINE_STATUS = "online_status";
    public static final String PATCH_RESULT_CODE = "patch_result_code";
    public static final String UNIFIX_PATCH_AND_HOTFIX_EVENT = "unifix_patch_and_hotfix_event";

    /**
     * Written as final public static, which is the same set of modifiers as public static final
     * above, because modifier order has no effect in Java.
     */
    final public static String GET_UNCONTROLLABLE_URL_PATH = "get_uncontrollable_url_path";
    final public static String GET_CONFIG_URL_PATH = "get_config_url_path";
    final public static String POST_URL_PATH = "post_url_path";

    final public static String TRANSID = "transid";
    final public static String PROJECT = "project";
    final public static String SERVER_NAME = "server_name";
    final public static String APPKEY = "appkey";
    final public static String UNISDK_VER = "unisdk_ver";
    final public static String UNISDK_SUB_VER = "unisdk_sub_ver";
    final public static String DEVICE_ID = "device_id";
    final public static String LANGUAGE = "language";
    final public static String IP = "ip";
    final public static String NET_TYPE = "net_type";
    /**
     * Its value is "unifix_status", while UNIFIX_STATUS holds "record_unifix_status". Using the
     * wrong one of these two constants silently names a different key.
     */
    final public static String REAL_UNIFIX_STATUS = "unifix_status";
    final public static String REGION = "region";

    final public static String ABI = "abi";
    final public static String VERSION_CODE = "version_code";

    final public static String VERSION_NAME = "version_name";

    /**
     * The masks below are distinct powers of two, so they combine with | and are tested with &.
     * For example, dex plus so is 1 | 2 = 3, and (3 & UNIHOTFIX_RESOURCE_MASK) == 0 shows
     * resources are not set. UNIHOTFIX_DISABLE is 0, so every & test against it gives 0.
     */
    final public static int UNIHOTFIX_DISABLE = 0;

    final public static int UNIHOTFIX_DEX_MASK = 1;

    final public static int UNIHOTFIX_SO_MASK = 2;

    final public static int UNIHOTFIX_RESOURCE_MASK = 4;

    public static final String EXTRAS = "extras";

    /**
     * Both suffixes include the leading dot, so "test" plus UNIFIX_DEX_SUFFIX gives "test.dex",
     * equal to TEST_DEX_NAME, and "test" plus UNIFIX_ODEX_SUFFIX gives "test.odex".
     */
    final public static String UNIFIX_DEX_SUFFIX = ".dex";
    final public static String UNIFIX_ODEX_SUFFIX = ".odex";

    final public static String TEST_DEX_NAME = "test.dex";

    final public static String UNIFIX_APK_NAME = "unifixApk.apk";

    final public static String IS_UNIFIX_DEFAULT_UPDATE = "is_unifix_default_update";
    final public static String IS_UNIFIX_OVERLAY = "is_unifix_overlay";
    final public static String IS_UNIFIX = "is_unifix";
    final public static String NEW_APK_VERSION_NAME = "new_apk_version_name";
    final public static String NEW_APK_VERSION_CODE = "new_apk_version_code";
    final public static String NEW_APK_DOWNLOAD_SCORE = "new_apk_download_score";
    final public static String FAULT_TOLERANCE = "fault_tolerance";
    final public static String BASE_APK_ABI_LIST = "base_apk_abi_list";
    final public static String DIFF_DOWNLOAD_CODE = "diff_download_code";
    final public static String DIFF_HASH_VALUE = "diff_hash_value";
    final public static String DIFF_DOWNLOAD_SCORE = "diff_download_score";
    final public static String DIFF_ARITHMETIC = "diff_arithmetic";
    final public static String IMEI = "imei";

    /**
     * Unlike the keys around it, this value is a phrase with a space and mixed case, so any exact
     * comparison against it must use this same text.
     */
    final public static String CHECK_DEX_INSTALL_FAIL = "checkDexInstall failed";

    final public static String NETEASE_DEBUG = "netease_debug";

    /**
     * In this block every value, through the last constant, is spelled exactly like its constant
     * name.
     */
    final public static String UNIFIX_ALERT_DIALOG_INFO_BEFORE_UPDATE = "UNIFIX_ALERT_DIALOG_INFO_BEFORE_UPDATE";
    final public static String UNIFIX_ALERT_DIALOG_INFO_APPLY_PERMISSION_REASON = "UNIFIX_ALERT_DIALOG_INFO_APPLY_PERMISSION_REASON";
    final public static String UNIFIX_ALERT_DIALOG_INFO_UNWIFI_BEFORE_UPDATE = "UNIFIX_ALERT_DIALOG_INFO_UNWIFI_BEFORE_UPDATE";
    final public static String UNIFIX_ALERT_DIALOG_INFO_AFTER_UPDATE = "UNIFIX_ALERT_DIALOG_INFO_AFTER_UPDATE";
    final public static String UNIFIX_ALERT_DIALOG_INFO_OVERLAY_INSTALL_AFTER_UPDATE = "UNIFIX_ALERT_DIALOG_INFO_OVERLAY_INSTALL_AFTER_UPDATE";
    final public static String UNIFIX_ALERT_DIALOG_INFO_FORCE_UPDATE_RESTART_TIP = "UNIFIX_ALERT_DIALOG_INFO_FORCE_UPDATE_RESTART_TIP";
    final public static String UNIFIX_ALERT_DIALOG_INFO_FORCE_UPDATE_EXIT_TIP = "UNIFIX_ALERT_DIALOG_INFO_FORCE_UPDATE_EXIT_TIP";
    final public static String UNIFIX_ALERT_DIALOG_CHECK_BOX_TEXT = "UNIFIX_ALERT_DIALOG_CHECK_BOX_TEXT";
    final public static String UNIFIX_ALERT_DIALOG_BUTTON_INSTALL_EXECUTE = "UNIFIX_ALERT_DIALOG_BUTTON_INSTALL_EXECUTE";
    final public static String UNIFIX_ALERT_DIALOG_BUTTON_INSTALL_OPTIONAL_CANCEL = "UNIFIX_ALERT_DIALOG_BUTTON_INSTALL_OPTIONAL_CANCEL";
    final public static String UNIFIX_ALERT_DIALOG_BUTTON_INSTALL_FORCE_CANCEL = "UNIFIX_ALERT_DIALOG_BUTTON_INSTALL_FORCE_CANCEL";
    final public static String UNIFIX_ALERT_DIALOG_BUTTON_REBOOT_EXECUTE = "UNIFIX_ALERT_DIALOG_BUTTON_REBOOT_EXECUTE";
    final public static String UNIFIX_ALERT_DIALOG_BUTTON_REBOOT_CANCEL = "UNIFIX_ALERT_DIALOG_BUTTON_REBOOT_CANCEL";
    final public static String UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_EXECUTE_NOW = "UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_EXECUTE_NOW";
    final public static String UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_BACKGROUND_DOWNLOAD = "UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_BACKGROUND_DOWNLOAD";
    final public static String UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_CANCEL = "UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_CANCEL";
    final public static String UNIFIX_ALERT_DIALOG_BUTTON_FORCE_UPDATE_EXECUTE = "UNIFIX_ALERT_DIALOG_BUTTON_FORCE_UPDATE_EXECUTE";
    final public static String UNIFIX_ALERT_DIALOG_BUTTON_FORCE_UPDATE_CANCEL = "UNIFIX_ALERT_DIALOG_BUTTON_FORCE_UPDATE_CANCEL";
    final public static String UNIFIX_ALERT_DIALOG_INFO_UNCONTROLLABLE_VERSION = "UNIFIX_ALERT_DIALOG_INFO_UNCONTROLLABLE_VERSION";
    final public static String UNIFIX_DISABLE_BACKGROUND_DOWNLOAD_OVERLAY_INSTALL = "UNIFIX_DISABLE_BACKGROUND_DOWNLOAD_OVERLAY_INSTALL";
}
