/*
 * Answers whether other apps are present on the device and computes Base64-encoded signature
 * digests of an installed package so callers can compare them with an expected value. Every
 * installed check goes through checkPackageInstalled, which treats any failure from the package
 * manager as "not installed", while the two link checks instead ask whether some activity can
 * handle a fixed URI. Signature matching flows from hasSignatureHash to getMd5Signatures and
 * getSignatureHashes, which fetches signatures via getSignatures, hashes each with digest and
 * Base64-encodes it. No state is kept between calls.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.mostone.open.sdk.MConfigure;
import com.netease.mpay.widget.Base64Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public abstract class PackageUtils {

	public static boolean isAlipayInstalled(Context context) {
		return checkPackageInstalled(context, "com.eg.android.AlipayGphone");
	}

	public static boolean isNeteaseGlInstalled(Context context) {
		return checkPackageInstalled(context, "com.netease.gl");
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		return checkPackageInstalled(context, packageName);
	}

	public static boolean isQqInstalled(Context context) {
		return checkPackageInstalled(context, "com.tencent.mobileqq");
	}

	private static boolean isQqLiteInstalled(Context context) {
		return checkPackageInstalled(context, "com.tencent.qqlite");
	}

	/**
	 * True if either the full or the lite package is present; the lite lookup runs only when the
	 * first check fails.
	 */
	public static boolean isQqFamilyInstalled(Context context) {
		return isQqInstalled(context) || isQqLiteInstalled(context);
	}

	public static boolean isNeteaseGlAuthAvailable(Context context) {
		if (null == context) {
			return false;
		}
		Intent loginIntent = new Intent(Intent.ACTION_VIEW);
		Uri glUri = new Uri.Builder().scheme("ntesglauth").authority("login").build();
		loginIntent.setData(glUri);
		if (context.getPackageManager().resolveActivity(loginIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isWeChatInstalled(Context context) {
		return checkPackageInstalled(context, "com.tencent.mm");
	}

	public static boolean isYixinInstalled(Context context) {
		return checkPackageInstalled(context, "im.yixin");
	}

	public static boolean isMoAppInstalled(){
		// Any Throwable from the external SDK call, errors included, is logged and reported as
		// false rather than propagated.
		try {
			return MConfigure.isMOAppInstalled();
		}catch (Throwable e){
			Logger2.logException(e);
		}
		return false;
	}

	public static boolean hasSignatureHash(Context context, String packageName, String md5) {
		// An empty or null md5 returns false without querying the package manager; otherwise the
		// first case-insensitive match among the package's digests wins.
		if (TextUtils.isEmpty(md5)) {
			return false;
		}
		final List<String> sigHashes = getMd5Signatures(context, packageName);
		for (String h : sigHashes) {
			if (md5.equalsIgnoreCase(h)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNeteaseGlAppLinkAvailable(Context context) {
		if (null == context) {
			return false;
		}
		Intent loginIntent = new Intent(Intent.ACTION_VIEW);
		Uri glUri = new Uri.Builder().scheme("neteaseglauthlogin").authority("applinks").build();
		loginIntent.setData(glUri);
		if (context.getPackageManager().resolveActivity(loginIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean checkPackageInstalled(Context context, String packageName) {
		if (null == context) {
			return false;
		}
		try {
			// Flags 0 only asks whether the package exists; NameNotFoundException or any other
			// Throwable makes the result false.
			context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Throwable e) {
			return false;
		}
		return true;
	}

	/**
	 * Never returns null: a blank name or missing signatures yields an empty list, and digests
	 * whose encoding is empty are skipped, so the list can be shorter than the signature array.
	 */
	private static List<String> getSignatureHashes(Context context, String packageName, String algorithm) {
		final List<String> sigHashes = new ArrayList<String>();
		if (isBlank(packageName)) {
			return sigHashes;
		}
		Signature[] sigs = getSignatures(context, packageName);
		if (sigs == null) {
			return sigHashes;
		}
		for (Signature sig : sigs) {
			byte[] digest = digest(sig.toByteArray(), algorithm);
			final String hashText = Base64Util.encode(digest);
			if (!TextUtils.isEmpty(hashText)) {
				sigHashes.add(hashText);
			}
		}
		return sigHashes;
	}

	public static List<String> getMd5Signatures(Context context, String packageName) {
		return getSignatureHashes(context, packageName, "MD5");
	}

	/**
	 * True for null, empty or whitespace-only text, for example "" or " \t", and false for " a ".
	 */
	public static boolean isBlank(String string) {
		if (string == null)
			return true;
		for (int i = 0, len = string.length(); i < len; ++i) {
			if (!Character.isWhitespace(string.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	public static byte[] digest(byte[] in, String algorithm) {
		// Null or empty input returns null instead of the digest of zero bytes; an unknown
		// algorithm is logged and also returns null.
		if (in == null || in.length == 0) {
			return null;
		}
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance(algorithm);
			messageDigest.update(in);
			return messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			Logger2.logException(e);
			return null;
		}
	}

	public static Signature[] getSignatures(Context context, String packageName) {
		if (isBlank(packageName)) {
			return null;
		}
		try {
			PackageManager pm = context.getPackageManager();
			// On API 28 and later, several signers return the current APK content signers, while a
			// single signer returns its certificate history, which can hold more than one
			// certificate and so yield several hashes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
				if (packageInfo == null) {
					return null;
				}
				SigningInfo signingInfo = packageInfo.signingInfo;
				if (signingInfo.hasMultipleSigners()) {
					return signingInfo.getApkContentsSigners();
				} else {
					return signingInfo.getSigningCertificateHistory();
				}
			} else {
				PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				if (packageInfo == null) {
					return null;
				}
				return packageInfo.signatures;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger2.logException(e);
		}
		return null;
	}
}
