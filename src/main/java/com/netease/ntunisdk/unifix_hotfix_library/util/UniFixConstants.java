/*
 * Collects the string keys, file names and integer codes shared by the UniFix hot-fix code, with
 * no behaviour of its own. Most strings are keys for configuration data, several keys come as
 * plain and "so_"-prefixed pairs, and a few are file names. The integer groups repeat values
 * across suffixed families, so equal numbers appear under several names.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

/**
 * UniFix 常量类
 */
public final class UniFixConstants {

    /**
     * Each key value is the exact text used to read and write entries, so renaming the Java
     * constant is harmless but changing the quoted value stops entries written under the old text
     * from being found.
     */
    public static final String compatibleKey = "compatible";
    /**
     * Keys prefixed with "so_" are separate entries from their plain partners, for example
     * forcedWifiKey "forced_wifi" and soForcedWifiKey "so_forced_wifi"; the two never alias each
     * other.
     */
    public static final String soListKey = "so_list";
    public static final String downloadSizeKey = "download_size";
    public static final String zipDownloadSizeKey = "zip_download_size";
    public static final String soVersionCodeKey = "so_version_code";
    public static final String soVersionNameKey = "so_version_name";
    public static final String newSoVersionCodeKey = "new_so_version_code";
    public static final String newSoVersionNameKey = "new_so_version_name";
    public static final String forcedWifiKey = "forced_wifi";
    public static final String soForcedWifiKey = "so_forced_wifi";
    public static final String unforcedWifiKey = "unforced_wifi";
    public static final String soUnforcedWifiKey = "so_unforced_wifi";
    public static final String networkLimitationKey = "network_limitation";
    public static final String soNetworkLimitationKey = "so_network_limitation";
    public static final String promptNetworkKey = "prompt_network";
    public static final String soPromptNetworkKey = "so_prompt_network";
    public static final String faultToleranceKey = "fault_tolerance";
    public static final String soFaultToleranceKey = "so_fault_tolerance";
    public static final String unforcePromptUpdateKey = "unforce_prompt_update";
    public static final String soUnforcePromptUpdateKey = "so_unforce_prompt_update";
    public static final String soUnitySpFilesKey = "so_unity_sp_files";
    public static final String addressKey = "address";
    public static final String sizeKey = "size";
    public static final String md5Key = "md5";
    /**
     * UnityTools uses this value as a file name, not a JSON key: a marker file named
     * so_unity_sp_files_ver holds a version string in the so version directory, in the live il2cpp
     * directory and in every prepared il2cpp_<version> directory, and checkIl2cpp compares those
     * strings.
     */
    public static final String soUnitySpFilesVerKey = "so_unity_sp_files_ver";
    public static final String promptTitleKey = "prompt_title";
    public static final String soUfKey = "so_uf";
    public static final String soRemainingDownloadSizeKey = "so_remaining_download_size";

    /**
     * These integers are plain codes compared by value; this group skips 9, and several later
     * constants reuse the same numbers, so a comparison against 8 matches fixStateEight and
     * fixStateEightB alike.
     */
    public static final int fixStateZero = 0;
    public static final int fixStateOne = 1;
    public static final int fixStateTwo = 2;
    public static final int fixStateThree = 3;
    public static final int fixStateFour = 4;
    public static final int fixStateFive = 5;
    public static final int fixStateSix = 6;
    public static final int fixStateSeven = 7;
    public static final int fixStateEight = 8;
    public static final int fixStateTen = 10;
    public static final int fixStateEleven = 11;
    public static final int fixStateTwelve = 12;
    public static final int fixStateThirteen = 13;

    /**
     * The values 1 through 7 here are repeated by fixModeOneC to fixModeSevenC, and 1 again by
     * fixModeOneAlt, so all of these compare equal to their counterparts.
     */
    public static final int fixModeOne = 1;
    public static final int fixModeTwo = 2;
    public static final int fixModeThree = 3;
    public static final int fixModeFour = 4;
    public static final int fixModeFive = 5;
    public static final int fixModeSix = 6;
    public static final int fixModeSeven = 7;

    public static final String soPromptTitleKey = "so_prompt_title";
    public static final String promptContentKey = "prompt_content";
    public static final String soPromptContentKey = "so_prompt_content";
    public static final String notificationPromptKey = "notification_prompt";
    public static final String soNotificationPromptKey = "so_notification_prompt";
    public static final String promptAfterKey = "prompt_after";
    public static final String soPromptAfterKey = "so_prompt_after";
    public static final String willOverlayInstallKey = "will_overlay_install";
    public static final String soFixConfigKey = "so_fix_config";
    public static final String halfSizeOfAllSoKey = "half_size_of_all_so";
    public static final String isSoFixFlagKey = "is_so_fix_flag";
    public static final String needNotifyFullKey = "need_notify_full";
    public static final String isSoFixForceFlagKey = "is_so_fix_force_flag";
    public static final String soFixCurrentRunVersionKey = "so_fix_current_run_version";
    public static final String soFixNewRunVersionCodeKey = "so_fix_new_run_version_code";
    public static final String soFixNewRunVersionNameKey = "so_fix_new_run_version_name";
    public static final String fullFixApkVersionCodeKey = "full_fix_apk_version_code";
    public static final String fullFixApkVersionNameKey = "full_fix_apk_version_name";
    public static final String forSoFixVersionKey = "for_so_fix_version";
    public static final String currentSoVersionKey = "current_so_version";
    public static final String soFixVersionNeedGoBackKey = "so_fix_version_need_go_back";
    public static final String soFixLastVersionCodeKey = "so_fix_last_version_code";
    public static final String forgetCurrentSoFixVersionCodeKey = "forget_current_so_fix_version_code";
    public static final String crashSoFixVersionCodeKey = "crash_so_fix_version_code";
    public static final String soFixToleranceVersionCodeKey = "so_fix_tolerance_version_code";
    public static final String sizeOfAllSoKey = "size_of_all_so";
    public static final String downloadBehaviorKey = "download_behavior";
    public static final String soDownloadBehaviorKey = "so_download_behavior";
    public static final String backgroundImageDownloadAddressKey = "background_image_download_address";
    public static final String soUpdateUniqueTagKey = "so_update_unique_tag";
    /**
     * checkIl2cpp in UnityTools opens the file with this name in the parent directory of the so
     * directory and writes soFixUnityNotRunningYetKey as false into it after a successful il2cpp
     * swap.
     */
    public static final String soConfigFileName = "unifixSoConfig.info";
    public static final int fixModeOneC = 1;
    public static final int fixModeTwoC = 2;
    public static final int fixModeThreeC = 3;
    public static final int fixModeFourC = 4;
    public static final int fixModeFiveC = 5;
    public static final int fixModeSixC = 6;
    public static final int fixModeSevenC = 7;
    /**
     * Same value, 999, as fixStateNineNineNine, so either name matches the same stored code.
     */
    public static final int fixStateNineNineNineC = 999;
    /**
     * The B family covers 1 to 5 and 8 to 16, overlapping the unsuffixed fixState values wherever
     * both define a number.
     */
    public static final int fixStateEightB = 8;
    public static final int fixStateNineB = 9;
    public static final int fixStateTenB = 10;
    public static final int fixStateElevenB = 11;
    public static final int fixStateTwelveB = 12;
    public static final int fixStateThirteenB = 13;
    public static final int fixStateFourteenB = 14;
    public static final int fixStateFifteenB = 15;
    public static final int fixStateSixteenB = 16;
    public static final int fixStateOneB = 1;
    public static final int fixStateTwoB = 2;
    public static final int fixStateThreeB = 3;
    public static final int fixStateFourB = 4;
    public static final int fixStateFiveB = 5;
    /**
     * Every D value, 9 and 11 to 16, equals the B constant of the same number, so the two families
     * cannot be told apart by value.
     */
    public static final int fixStateNineD = 9;
    public static final int fixStateElevenD = 11;
    public static final int fixStateTwelveD = 12;
    public static final int fixStateThirteenD = 13;
    public static final int fixStateFourteenD = 14;
    public static final int fixStateFifteenD = 15;
    public static final int fixStateSixteenD = 16;
    /**
     * 998 and 999 are the only values outside the small ranges above.
     */
    public static final int fixStateNineNineEight = 998;
    public static final int fixStateNineNineNine = 999;
    public static final int fixModeOneAlt = 1;
    /**
     * A different file name from soConfigFileName, so entries written to one are not visible
     * through the other.
     */
    public static final String soOtherConfigFileName = "unifixSoOtherConfig.info";
    public static final String baseApkVersionCodeKey = "base_apk_version_code";
    public static final String baseApkVersionNameKey = "base_apk_version_name";
    public static final String currentAbiKey = "current_abi";
    public static final String lastSoRunningVersionCodeKey = "last_so_running_version_code";
    public static final String engineVersionKey = "engine_version";
    public static final String forceUpdateReadyActionKey = "force_update_ready_action";
    /**
     * These two are stored values rather than keys and are matched by exact string.
     */
    public static final String castorValue = "castor";
    public static final String polluxValue = "pollux";
    public static final String noSoFixedKey = "no_so_fixed";
    public static final String currentCtrlKey = "current_ctrl";
    public static final String readyCtrlKey = "ready_ctrl";
    public static final String abiKey = "abi";
    public static final String tempDiffSoKey = "temp_diff_so";
    public static final String tempDiffZipSoKey = "temp_diff_zip_so";
    public static final String localSoDirFlagKey = "local_so_dir_flag";
    public static final String soFixFlagKey = "so_fix_flag";
    public static final String soFixTargetFullDirKey = "so_fix_target_full_dir";
    public static final String soFixAfterOverlayInstallKey = "so_fix_after_overlay_install";
    /**
     * UnityTools sets this key to Boolean.FALSE once a ready il2cpp directory has been swapped
     * into place.
     */
    public static final String soFixUnityNotRunningYetKey = "so_fix_unity_not_running_yet";
    public static final String targetSoVersionCodeKey = "target_so_version_code";
    /**
     * Distinct from soUnitySpFilesKey "so_unity_sp_files" and from soUnitySpFilesVerKey; only the
     * last is used as a marker file name in UnityTools.
     */
    public static final String unitySpFilesKey = "unity_sp_files";
    public static final String targetSoVersionNameKey = "target_so_version_name";
    public static final String apkExistKey = "apk_exist";
}
