/*
 * Looks up resources by name in the app's own package through Resources.getIdentifier. getString
 * turns that lookup into a string value and returns "" instead of throwing when the name is
 * unknown.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceUtil {

	private static final String logTag = "ResUtil";

	private static int getLayoutId(Context ctx, String name) {
		return ResourceUtil.getResourceId(ctx, name, "layout");
	}

	private static int getIdResourceId(Context ctx, String name) {
		return ResourceUtil.getResourceId(ctx, name, "id");
	}
	
	private static int getStringResourceId(Context ctx, String name) {
		return ResourceUtil.getResourceId(ctx, name, "string");
	}

	/**
	 * An unknown name gives id 0, and Resources.getString(0) throws NotFoundException; the catch
	 * logs it and the method returns "".
	 */
	public static String getString(Context ctx, String name) {
		String ret = "";
		try {
			Resources res = ctx.getResources();
			int id = ResourceUtil.getResourceId(ctx, name, "string");
			ret = res.getString(id);
		} catch(Exception e) {
			if(Logger2.DEBUG_ENABLED) {
				e.printStackTrace();
			}
			Logger2.logError(ResourceUtil.logTag, "getString -> e: " + e.getMessage());
		}
		return ret;
	}
	
	public static int getResourceId(Context ctx, String name, String typeStr) {
		// Returns 0 when no resource of that name and type exists in the app's package.
		return ctx.getResources().getIdentifier(name, typeStr, ctx.getPackageName());
	}

}
