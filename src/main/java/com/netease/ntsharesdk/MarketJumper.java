/*
 * Tells the user that an app is not installed and offers to open its store page. All work runs on
 * the UI thread. A context is built in the language set by the LANGUAGE_CODE property, and the
 * dialog strings are looked up by resource name. showDialog then displays them through Alerter
 * when that class loads, or through a plain AlertDialog otherwise. The download button fires a
 * market intent.
 */
package com.netease.ntsharesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.view.Alerter;

import java.util.Locale;

public class MarketJumper {
	

	/**
	 * Process-wide cache: the Alerter lookup runs once, and sHasAlter keeps its result.
	 */
	private static boolean sHasCheckAlter;
	private static boolean sHasAlter;

	public static int getStringResId(Context ctx, String name) {
		// Returns 0 when no string resource has that name. getString(0) then throws, and the catch
		// at the end of the runnable handles it.
		return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
	}


	public static void onNoAppInstalledProcess(final Activity activity, final String appName, final String packageName) {
	    activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            try {
                    // 多语言化处理
                    Context ctx = activity;
                    // createConfigurationContext needs API 17. On older devices ctx stays the
                    // activity and uses the device language.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        String language = SdkMgr.getInst().getPropStr("LANGUAGE_CODE", "");
                        language = LanguageUtil.languageMap(language);
                        if (!TextUtils.isEmpty(language)) {
                            Locale locale = LanguageUtil.createLocal(language);
                            // The configuration is copied, so the activity's own resources keep
                            // their locale. The localized ctx is used only for string lookup, and
                            // the dialog is still built on the activity.
                            Configuration newConf = new Configuration(activity.getResources().getConfiguration());
                            newConf.setLocale(locale);
                            ctx = activity.createConfigurationContext(newConf);
                        }

                    }

                    // 阿拉伯系语言，判读场景
                    String arTitle = null;
                    // For Arabic, the message string is read without formatting appName into it.
                    // Other languages pass appName as the format argument.
                    if (LanguageUtil.isAr(ctx)) {
                        arTitle = ctx.getString(getStringResId(ctx, "ngshare_noapp_message"));

                    }

                    String content = arTitle == null? ctx.getString(getStringResId(ctx, "ngshare_noapp_message"), appName):arTitle;

                    showDialog(activity,
                            ctx.getString(getStringResId(ctx, "ngshare_noapp_title"), appName),
                            content,
                            ctx.getString(getStringResId(ctx,"ngshare_noapp_btn_download")),
                            ctx.getString(getStringResId(ctx,"ngshare_noapp_btn_cancel"), appName),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // If no app can handle the market URI, startActivity
                                        // throws, and this catch swallows the error so the click
                                        // does nothing visible.
                                        toMarket(activity, packageName);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    );
                } catch (Exception e) {
	                // Any failure, such as a missing resource, is logged and no dialog is shown.
	                UniSdkUtils.e("MarketJumper", e.getMessage());
                }
	        }
        });
    }

    private static void toMarket(Context context, String pkgName){
		// The package name is appended as-is into a market details URI.
		Uri uri = Uri.parse("market://details?id="+pkgName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		
		context.startActivity(intent);
	}
	
	
	private static void showDialog(Activity activity, String title, String msg, String positive, String neutral,
			DialogInterface.OnClickListener onPositiveListener, DialogInterface.OnClickListener onNeutralListener) {

		// If Class.forName throws, sHasAlter stays false, and the check still counts as done, so
		// it is never retried.
		if(!sHasCheckAlter) {
			try {
				Class.forName("com.netease.ntunisdk.base.view.Alerter");
				sHasAlter = true;
			} catch (Exception e) {
				UniSdkUtils.e("MarketJumper", e.getMessage());
			}
			
			sHasCheckAlter = true;
		}
		
		if(sHasAlter) {
			Alerter util = new Alerter(activity);
			util.showDialog(title,
					msg,
                    positive,
					onPositiveListener,
                    neutral,
					onNeutralListener,
					null);
		}else {

			// Fallback uses the platform dialog with the same title, message, buttons and
			// listeners.
			new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(positive, onPositiveListener)
			.setNeutralButton(neutral, onNeutralListener)
			.create()
			.show();
		
		}
		
	}
}
