/*
 * Stores a boolean "isReset" flag in private SharedPreferences and can wipe UniFix-related
 * storage. isReset reads the flag with a default of false, and setReset writes it.
 * deleteAllUfRelatedFiles removes the so-fix root, the UniFix directory, the Unity info file and
 * the "uf_ver" directory, carrying the "abis" value across the wipe.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import org.json.JSONArray;

import com.netease.ntunisdk.unifix_hotfix_library.util.UnityTools;
import com.netease.ntunisdk.unifix_hotfix_library.util.SoFixBaseUtils;

public final class VersionController 
{
    private static final String TAG = "VersionController4Test";

    final static String SP_NAME = "uniFixSp4Test";
	final static String KEY_IS_RESET = "isReset";
	public static boolean isReset(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_IS_RESET, false);
	}
	public static boolean setReset(Context context, boolean isReset)
	{
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_RESET, isReset);
        // commit writes synchronously and returns whether the value was stored.
        return editor.commit();
	}


    // 删除所有uf相关文件, 保留abis配置
    private static void deleteAllUfRelatedFiles(Context context){
        Logger2.logDebug(TAG, "deleteAllUfRelatedFiles ->");
        // The value is captured before any deletion and written back right after the so-fix root
        // is removed. A value that is not a JSONArray is not restored.
        Object abis = SoFixUtils.getOtherConfigValue(context, "abis");
        JSONArray abisJsonAry = null;
        if (abis instanceof JSONArray) abisJsonAry= (JSONArray) abis;
        SoFixUtils.deleteRecursively(SoFixUtils.getSoFixRootDir(context));
        if (abisJsonAry != null) SoFixBaseUtils.putOtherConfigValue(context, "abis", abisJsonAry);
        SoFixUtils.deleteRecursively(new File(UniFixUtils.getDir(context)));
        SoFixUtils.deleteRecursively(UnityTools.getUnityInfoFile(context));

        // getDir creates the directory if needed, so this deletes whatever
        // "uf_ver" held.
        SoFixUtils.deleteRecursively(context.getDir("uf_ver", Context.MODE_PRIVATE));
    }

}
