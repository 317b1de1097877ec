/*
 * Helpers for the UniFix directory given by UniFixUtils.getDir: checking whether files exist,
 * reading config text, pulling typed values out of JSON strings, merging JSON, matching signatures
 * and deleting files. The typed getters and matchAttributeInfo all go through getAttributeInfo,
 * which parses the JSON string again on every call. It yields null on bad JSON or a missing key,
 * so callers fall back to their defaults. Deletion goes from deleteFile to deleteSingleFile or
 * deleteDirectory, and deleteDirectory recurses depth-first.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.ntunisdk.UfJlUitils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class VerifyInfoUtils {
	
	private static final String TAG = "UniSDK VerifyInfoUtils";


	/**
	 * Only an Integer value is returned. Android's org.json parses 5 as Integer but 3000000000 as
	 * Long, so {"a":3000000000} yields the default with a warning. A string such as {"a":"5"} does
	 * the same.
	 */
	public static int getIntAttribute(String attribute, String str,int defalut)
	{
		Object obj = getAttributeInfo(attribute, str);
		if (obj != null)
		{
			if(obj instanceof Integer)
			{
				return (Integer)obj;
			}else
			{
				Logger2.logWarning(TAG, "object type fail");
			}
		}
		return defalut;
	}
	
	public static File getUniFixFile(Context context, String fileName)
	{
		// A missing file gives null rather than a File, and every isExist… check relies on this.
		File file = new File(UniFixUtils.getDir(context), fileName);
        return file.exists() ? file : null;
    }

    /**
     * 读取UniFixApk配置信息
     * @param context  context
     * @return  配置内容，不存在时返回""
     */
    public static String getApkConfigInfo(Context context)
    {
        // The path is built the same way getUniFixFile builds it, so the file that is checked is
        // the file that is read.
        String path = UniFixUtils.getDir(context) + File.separator + "unifixApkConfig.info";
    	if(isExistUniFixApkConfigInfo(context))
    	{
    		return readFileInfo(path);
    	}
    	return "";
    }
    
    
    /**
     * 读取文本中的信息
     * @return 文本内容
     */
    public static String readFileInfo(String path)
    {
    	// Lines are joined with no separator, so "{\n\"a\":1\n}" comes back as "{\"a\":1}". A
    	// missing file gives "". A read error partway through returns whatever was already read.
    	Logger2.logInfo(TAG, "getFileInfo filePath = " + path);
    	String result = "";
	    if (!new File(path).exists())
	    {
	    	return result;
	    }
    	
    	BufferedReader br = null;
           try {
        	   br = new BufferedReader(new InputStreamReader(new FileInputStream(path),"UTF-8"));
        	   String line;
        	   while ((line = br.readLine()) != null) {
        		   result += line;
        	   }
        	   // The finally block closes the reader again; closing an already closed
        	   // BufferedReader has no effect.
        	   br.close();
           } catch (FileNotFoundException e) {
        	   Logger2.logError(TAG, "getFileInfo FileNotFoundException : " + e.getMessage());
           } catch (UnsupportedEncodingException e) {
        	   Logger2.logError(TAG, "getFileInfo UnsupportedEncodingException : " + e.getMessage());
           } catch (IOException e) {
        	   Logger2.logError(TAG, "getFileInfo IOException : " + e.getMessage());
           }finally{
        	   try {
				if(br != null)
				{
					br.close();
				}
			} catch (IOException e) {
				Logger2.logInfo(TAG, "getUniHotFixConfigInfo IOException : " + e.getMessage());
			}
           }

    	return result;
    }

    /**
     * 将两个json string 合并
     * @param  jsonString1 jsonString 1
     * @param  jsonString2 jsonString 2
     * @return 两个jsonString 的合并; 若某个jsonString为空则返回另一个, 两个都为空或出错时返回""
     */
    public static String mergeJsonString(String jsonString1, String jsonString2) {

        Logger2.logInfo(TAG, "mergeJsonString: oneJson | twoJson = " + jsonString1 + " | " + jsonString2);
        try {

            // TextUtils.isEmpty is true for both null and "", so either form counts as absent.
            if (TextUtils.isEmpty(jsonString1) && !TextUtils.isEmpty(jsonString2)) {
                return jsonString2;
            } else if (!TextUtils.isEmpty(jsonString1) && TextUtils.isEmpty(jsonString2)) {
                return jsonString1;
            } else if (TextUtils.isEmpty(jsonString1) && TextUtils.isEmpty(jsonString2)) {
                return "";
            }

            // Invalid JSON in either string throws here, and the catch then returns "", not the
            // other string.
            JSONObject jsonObj1 = new JSONObject(jsonString1);
            JSONObject jsonObj2 = new JSONObject(jsonString2);
            // Keys from the second object overwrite the first. For example, {"a":1,"b":2} merged
            // with {"b":3} gives {"a":1,"b":3}.
            Iterator keyIterator = jsonObj2.keys();
            while (keyIterator.hasNext()) {
                String key = String.valueOf(keyIterator.next()).toString();
                Object value = jsonObj2.get(key);
                jsonObj1.putOpt(key, value);
            }
            jsonString1 = jsonObj1.toString();
        } catch (Exception e) {
            e.printStackTrace();
            jsonString1 = "";
        }

        return jsonString1;
    }


    /**
     * 向json中添加key和value
     * @param  jsonString 原json
     * @return 添加后的json; 参数为空或出错时返回原json
     */
    public static String addKeyToJson(String jsonString, String key, String value) {

        Logger2.logInfo(TAG, "addKeyToJson jsonString | key | value : " + jsonString + " | " + key + " | " + value);
        try {
            // On early return or on a parse failure caught below, the original string comes back
            // unchanged, because jsonString is reassigned only after toString succeeds.
            if (UniFixUtils.isNullOrNil(jsonString, key, value)) {
                return jsonString;
            }
            JSONObject object = new JSONObject(jsonString);
            object.putOpt(key, value);
            jsonString = object.toString();

        } catch (Exception e) {
        }

        return jsonString;
    }

    /**
     * Returns true only when the local list is non-empty and every entry in it appears in
     * appSignlist. Local [A,B] against app [A,B,C] gives true; against app [A] it gives false.
     * Once the first loop passes, the second loop returns true on its first element. A null
     * appSignlist with a non-empty local list throws out of this method.
     */
    public static boolean matchSignatures(Context context, List<String> appSignlist, String cfgSignSha1) {
        PackageManager packageMgr = context.getPackageManager();
        List<String> localSignlist;

        localSignlist = UfJlUitils.getSignaturesList(context, cfgSignSha1);

        if (localSignlist != null && localSignlist.size() > 0) {
            // 应用自身需完全签名匹配 包含全部签名
            for (String localItem : localSignlist) {
                if (appSignlist.contains(localItem) == false) {
                    return false;
                }
            }

            // 只要一个包含 则返回正确
            for (String localItem : localSignlist) {
                if (appSignlist.contains(localItem) == true) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the raw value, which can be of any JSON type. A JSON null comes back as
     * JSONObject.NULL, not null, so the typed getters treat it as a wrong type and use their
     * default. A null or malformed infoStr is caught and yields null.
     */
    public static Object getAttributeInfo(String attribute,String infoStr)
	{
		Logger2.logInfo(TAG, "getAttributeInfo attribute = " + attribute + " | infoStr = " + infoStr);
		try {
			JSONObject jsonObject = new JSONObject(infoStr);
			if(jsonObject.has(attribute))
			{
	    		return jsonObject.get(attribute);
			}
		} catch (Exception e) {
			Logger2.logError(TAG, "getAttributeInfo Exception : " + e.getMessage());
		}
		return null;
	}


    /**
     * 是否存在UniFixApk配置信息
     * @param context Context
     */
	public static boolean isExistUniFixApkConfigInfo(Context context)
	{
		Logger2.logInfo(TAG, "isExistUniFixApkConfigInfo");
		return getUniFixFile(context, "unifixApkConfig.info") != null;
	}

    private static boolean deleteFile(String filePath) {
        Logger2.logInfo(TAG, "deleteFile ... delFile : " + filePath);
        boolean flag = false;
        File file = new File(filePath);
        // A path that does not exist counts as a failed delete.
        if (!file.exists()) {
            return flag;
        }
        if (file.isFile()) {
            return deleteSingleFile(filePath);
        }
        return deleteDirectory(filePath);
    }

    public static boolean matchAttributeInfo(String source, String attribute, String des) {
        Logger2.logInfo(TAG, "matchAttributeInfo  value = " + source + " | attribute = " + attribute + " infoStr = " + des);
        // Returns false if either string is null.
        if (source == null || des == null) {
            return false;
        }

        // "*" in the config matches any source. A missing attribute becomes "", so it matches only
        // an empty source. For example, des {"channel":"x"} matches source "x" only.
        String desValue = getStringAttribute(attribute, des, "");
        if (desValue.equals("*")) {
            return true;
        }
        return source.equals(desValue);
    }

    /**
     * 获取,String 类型属性值,
     * @param attribute  属性值
     * @param infoStr    json数据
     * @return 返回属性值, 不存在 或 val不是 String 返回defautValue
     */
    public static String getStringAttribute(String attribute,String infoStr,String defautValue)
	{
		String result = defautValue;
		Object obj = getAttributeInfo(attribute, infoStr);
		if (obj != null)
		{
			if(obj instanceof String)
			{
				result = (String)obj;
			}
			else
			{
				Logger2.logWarning(TAG, "object type fail");
			}
		}
		return result;
	}

	public static boolean isExistUniFixPreDownloadInfo(Context context) {
		Logger2.logInfo(TAG, "isExistUniFixPreDownloadInfo");
		return getUniFixFile(context, "unifixPreDownload.info") != null;
	}

    /**
     * Returns false for a directory or a missing path, and otherwise returns the result of
     * File.delete.
     */
    private static boolean deleteSingleFile(String filePath$Name) {
        Logger2.logInfo(TAG, "deleteSingleFile ... filePath$Name : " + filePath$Name);
        boolean flag = false;
        File file = new File(filePath$Name);
        if (file.exists() && file.isFile()) {
            flag = file.delete();
        }
        return flag;
    }

    // 是否存在有效的UniFixApk文件
    public static boolean isExistUniFixApk(String apkDir,String apkName) {
        Logger2.logInfo(TAG, "isExistUniFixApk");
        File file = new File(apkDir,apkName);
        // This is true for any existing path, including a directory.
        return file.exists();
    }

    private static boolean isExistUniFixApplicationInfo(Context context) {
        Logger2.logInfo(TAG, "isExistUniFixApplicationInfo");
        return getUniFixFile(context, "unifixApplication.info") != null;
    }

    /**
     * Deletes the contents first and then the directory itself. An empty directory gives true once
     * it is removed. The first child that fails stops the loop, so the remaining children and the
     * directory are left in place.
     */
    private static boolean deleteDirectory(String filePath) {
        Logger2.logInfo(TAG, "deleteDirectory ... filePath : " + filePath);
        boolean flag = false;
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return flag;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag) break;
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        if (dirFile.delete()) {
            return true;
        }
        return false;
    }

    private static List<String> readTxtFileLines(String txtPath) {
        Logger2.logInfo(TAG, "txt2List : path = " + txtPath);
        return readTxtLines(new File(txtPath));
    }

    /**
     * Missing or non-regular files give an empty list. Only lines that are exactly "" are skipped,
     * so a line of spaces is kept as "" after trim. Because index always equals the list size,
     * add(index, …) appends. The reader uses the platform default charset, unlike the UTF-8 reader
     * in readFileInfo.
     */
    private static List<String> readTxtLines(File file) {
        BufferedReader reader = null;
        InputStreamReader is = null;
        List<String> lines = new ArrayList<>();
        int index = 0;
        try {
            if (file.isFile() && file.exists()) {
                is = new InputStreamReader(new FileInputStream(file));
                reader = new BufferedReader(is);
                String lineTxt = null;
                while ((lineTxt = reader.readLine()) != null) {
                    if (!"".equals(lineTxt)) {
                        lines.add(index, lineTxt.trim());
                        index++;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Logger2.logError(TAG, "txt2List FileNotFoundException : " + e.toString());
        } catch (IOException e) {
            Logger2.logError(TAG, "txt2List IOException : " + e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger2.logError(TAG, "txt2List IOException : " + e.toString());
                }
            }
            // Closing the BufferedReader already closed this reader; closing it a second time has
            // no effect.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger2.logError(TAG, "txt2List IOException : " + e.toString());
                }
            }
        }

        return lines;
    }

    public static boolean isExistUniFixOtherInfo(Context context) {
        Logger2.logInfo(TAG, "isExistUniFixOtherInfo");
        return getUniFixFile(context, "unifixOther.info") != null;
    }
    
    private static boolean deleteUniFixApkAndConfigInfo(Context context) {
        Logger2.logInfo(TAG, "deleteUniFixApkAndConfigInfo ... ");
        // The path is built from getFilesDir() plus "uf" directly, not from UniFixUtils.getDir.
        String unifixDir = context.getFilesDir().getAbsolutePath() + File.separator + "uf";
        String unicfgFilePath = unifixDir + File.separator + "unifixApkConfig.info";
        String unifixFilePath = unifixDir + File.separator + "unifixApk.apk";
        // Both deletes run before their results are combined, so the APK is still removed when the
        // config delete fails. The method returns true only if both succeed.
        boolean unicfgFileDelFlag = deleteFile(unicfgFilePath);
        boolean unifixFileDelFlag = deleteFile(unifixFilePath);
        return unicfgFileDelFlag && unifixFileDelFlag;
    }
}
