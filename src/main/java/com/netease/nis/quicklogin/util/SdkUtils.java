/*
 * Static helpers that map JSON bodies onto entity classes with Gson, encrypt and decrypt strings
 * with AES-GCM, build hex strings, keep a device UUID, persist strings and longs, classify the
 * mobile network and operator into a numeric code, and hash the app's signing certificate. The
 * class has no fields, and its methods do not call each other. Their only shared state is
 * SharedPreferences: the "uuid" key in the default preferences file, which obtainDeviceUuid writes
 * and getUuid reads, and the private "yd_share_data" file used by the save and load pairs.
 */
package com.netease.nis.quicklogin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.google.gson.GsonBuilder;
import com.netease.nis.basesdk.Logger;
import com.netease.nis.quicklogin.entity.CMPrefetchNumber;
import com.netease.nis.quicklogin.entity.CTLoginAuth;
import com.netease.nis.quicklogin.entity.CTPrefetchNumber;
import com.netease.nis.quicklogin.entity.PreCheckEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {

	//**************Object相关API****************
	public static <T> Object parseJson(String body, Class<T> t) {
		try {
			// The instance exists only for the instanceof dispatch, so t needs an accessible
			// no-arg constructor. Any exception, from construction or from malformed JSON, is
			// logged and gives null, as does any class outside the five handled ones.
			T result = t.newInstance();
			if (result instanceof PreCheckEntity) {
				return new GsonBuilder().create().fromJson(body, PreCheckEntity.class);
			} else if (result instanceof PreCheckEntity.Data) {
				return new GsonBuilder().create().fromJson(body, PreCheckEntity.Data.class);
			} else if (result instanceof CTPrefetchNumber) {
				return new GsonBuilder().create().fromJson(body, CTPrefetchNumber.class);
			} else if (result instanceof CMPrefetchNumber) {
				return new GsonBuilder().create().fromJson(body, CMPrefetchNumber.class);
			} else if (result instanceof CTLoginAuth) {
				return new GsonBuilder().create().fromJson(body, CTLoginAuth.class);
			} else {
				return null;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
		return null;
	}

	//**************加解密相关API****************
	public static String encryptAes(String content, String key, String nounce) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// The key bytes come from the platform default charset, and their count must be 16, 24 or
		// 32. Otherwise cipher.init throws InvalidKeyException.
		SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The nonce bytes are the GCM IV, and the authentication tag is 128 bits long.
		GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, nounce.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, gcmParameterSpec);
		byte[] bytes = cipher.doFinal(content.getBytes());
		// doFinal appends the 16-byte tag to the ciphertext. For a 5-byte content that makes 21
		// bytes, which encode to 28 URL-safe Base64 characters with no line breaks.
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
	}

	public static String decryptAes(String content, String key, String nounce) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, nounce.getBytes());
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, gcmParameterSpec);
		// doFinal checks the tag and throws AEADBadTagException, a BadPaddingException, when the
		// content, key or nonce differ from those used to encrypt.
		byte[] bytes = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
		return new String(bytes);
	}

	public static String toHex(String arg) {
		StringBuilder sb = new StringBuilder();
		for (byte b : arg.getBytes()) {
			// Masking turns the signed byte into 0 to 255. A newline (10) gives "a", which the
			// next line pads to "0a", while "A" (0x41) gives "41".
			int value = b & 0xFF;
			if (Integer.toHexString(value).length() == 1) {
				sb.append("0").append(Integer.toHexString(value));
			} else {
				sb.append(Integer.toHexString(value));
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the stored id without creating one, so it returns "" until obtainDeviceUuid has stored
	 * a value.
	 */
	public static String getUuid(Context c) {
		String result = "";
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
		if (sharedPreferences.contains("uuid")) {
			result = sharedPreferences.getString("uuid", "");
		}
		return result;
	}

	public static String obtainDeviceUuid(Context context) {
		String result = null;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		File bootIdFile = new File("/proc/sys/kernel/random/boot_id");
		if (bootIdFile.exists()) {
			// The kernel boot id is read first. It is trimmed and cut to 36 characters.
			try (FileInputStream fileInputStream = new FileInputStream(bootIdFile);
				 BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream))) {
				result = br.readLine().trim();
				if (result.length() > 36) {
					result = result.substring(0, 36);
				}
			} catch (IOException ignore) {
				Logger.e(ignore.getMessage());
			}
		}
		// With no boot id, a random UUID is stored and returned only when no "uuid" key exists
		// yet. Otherwise the method falls through and returns "".
		if (TextUtils.isEmpty(result)) {
			if (!sharedPreferences.contains("uuid")) {
				String temp = UUID.randomUUID().toString();
				sharedPreferences.edit().putString("uuid", temp).apply();
				return temp;
			}
		} else {
			// A boot id is stored and returned only when it differs from the cached one. A second
			// call on the same boot finds them equal and returns "".
			String cache = sharedPreferences.getString("uuid", "");
			if (!result.equals(cache)) {
				sharedPreferences.edit().putString("uuid", result).apply();
				return result;
			}
		}
		return "";
	}

	//**************数据存储相关API****************
	public static void saveString(Context c, String key, String value) {
		// apply queues the write asynchronously, so a loadString right after sees the new value in
		// memory.
		SharedPreferences preferences = c.getSharedPreferences("yd_share_data", Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).apply();
	}

	public static String loadString(Context c, String key) {
		SharedPreferences preferences = c.getSharedPreferences("yd_share_data", Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	public static int parseIntOrDefault(String input) {
		try {
			if (input != null) {
				return Integer.parseInt(input);
			}
		} catch (NumberFormatException ignore) {
		}
		// Both null and non-numeric text such as "12a" give -1. This cannot be told apart from a
		// parsed "-1".
		return -1;
	}

	public static void saveLong(Context c, String key, long ex) {
		SharedPreferences prefs = c.getSharedPreferences("yd_share_data", Context.MODE_PRIVATE);
		prefs.edit().putLong(key, ex).apply();
	}

	public static long loadLong(Context c, String key) {
		SharedPreferences preferences = c.getSharedPreferences("yd_share_data", Context.MODE_PRIVATE);
		// Gives -1 when the key was never saved.
		return preferences.getLong(key, -1);
	}

	//**************运营商判断API****************
	// Returns 1, 2 or 3 for the detected operator, 4 for network type "2"
	// and 5 when no usable mobile network or operator is found.
	public static int getNetworkCode(Context context) throws JSONException {
		JSONObject resultJSONObject = AuthnHelper.getInstance(context).getNetworkType(context);
		Logger.d("checkNetWork [callback]" + resultJSONObject.toString());
		// Network types "1" and "3" skip the block and go on to the operator check. "2" gives 4,
		// and any other value gives 5.
		if (resultJSONObject.has("networktype")) {
			String networkType = resultJSONObject.getString("networktype");
			if (!"1".equals(networkType) && !"3".equals(networkType)) {
				if ("2".equals(networkType)) {
					return 4;
				}
				return 5;
			}
		} else {
			// With no networktype, the hidden getMobileDataEnabled is called by reflection. Any
			// failure leaves flag false, which gives 5.
			boolean flag = false;
			try {
				ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
				method.setAccessible(true);
				flag = (boolean) method.invoke(conn);
			} catch (Exception e) {
				Logger.e(e.getMessage());
			}
			if (!flag) {
				return 5;
			}
		}
		if (resultJSONObject.has("operatortype")) {
			String opType = resultJSONObject.getString("operatortype");
			// The operatortype values are remapped as "1" to 2, "2" to 3 and "3" to 1.
			switch (opType) {
				case "1":
					return 2;
				case "2":
					return 3;
				case "3":
					return 1;
				default:
					return 5;
			}
		} else {
			String currentOperator;
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// The fallback uses the SIM operator code string and sorts known codes into the
				// same 1, 2 and 3 groups. Unknown or empty codes give 5.
				currentOperator = tm.getSimOperator();
				if (TextUtils.isEmpty(currentOperator)) {
					return 5;
				}
				switch (currentOperator) {
					case "46003":
					case "46005":
					case "46011":
						return 1;
					case "46001":
					case "46006":
					case "46009":
						return 3;
					case "46000":
					case "46002":
					case "46004":
					case "46007":
					case "46008":
						return 2;
					default:
						return 5;
				}
			} catch (Exception e) {
				Logger.e(e.getMessage());
			}
			return 5;
		}
	}

	public static String getSignatureMd5(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			Signature[] signatures;
			// Above API level P, the signers come from signingInfo, and below it from the older
			// signatures field. In both cases only the first one is hashed.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
				signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
			} else {
				signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			}
			if (signatures != null && signatures.length > 0) {
				byte[] sig = signatures[0].toByteArray();
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.reset();
				md5.update(sig);
				StringBuilder hexString = new StringBuilder();
				byte[] digest = md5.digest();
				for (byte aDigest : digest) {
					String hexStr = Integer.toHexString(255 & aDigest);
					if (hexStr.length() == 1) {
						hexString.append('0');
					}
					hexString.append(hexStr);
				}
				// The result is 32 uppercase hex characters. Null comes back when there are no
				// signatures or any step throws.
				return hexString.toString().toUpperCase();
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
		return null;
	}
}
