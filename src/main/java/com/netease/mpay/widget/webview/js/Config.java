/*
 * Holds the settings for the webview JS layer: orientation, version, debug flag, app type, and two
 * sub-objects for file upload and a URL whitelist. Both sub-objects start disabled.
 * enableUploadFile and setWhiteList replace them with enabled instances and return this, so calls
 * can be chained. checkWhiteList hands the URL to WhiteList.isAllowed.
 */
package com.netease.mpay.widget.webview.js;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 配置
 * 
 */
public class Config {
	public boolean isLandscape;
	public String versionCode;
	public boolean debug;
	public String appType;
	public UploadFile uploadFile;
	public WhiteList whiteList;

	public Config(boolean landscape, String version, boolean debug, String appType) {
		this.isLandscape = landscape;
		this.versionCode = version;
		this.debug = debug;
		this.appType = appType;
		uploadFile = new UploadFile();
		whiteList = new WhiteList();
	}

	public boolean checkWhiteList(String url) {
		WhiteList whiteList = this.whiteList;
		return whiteList != null && whiteList.isAllowed(url);
	}

	/**
	 * default disabled, invoke this function to enable file upload
	 *
	 * @param maxSize max size
	 */
	public Config enableUploadFile(Integer maxSize) {
		this.uploadFile = new UploadFile(maxSize);
		return this;
	}

	/**
	 * enable whitelist
	 *
	 * @param list url prefix list,if set as null means no url can pass the
	 *            whitelist verify
	 */
	public Config setWhiteList(ArrayList<String> list) {
		this.whiteList = new WhiteList(list);
		return this;
	}

	public class UploadFile {
		boolean enabled = false;
		Integer maxSize = -1;

		private UploadFile() {
		}

		private UploadFile(Integer maxSize) {
			this.enabled = true;
			this.maxSize = maxSize;
		}
	}

	public class WhiteList {
		boolean enabled = false;
		ArrayList urls = null;

		/**
		 * An empty or null URL is rejected even when the whitelist is disabled; any other URL
		 * passes while it is disabled.
		 */
		public boolean isAllowed(String url) {
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			if (!enabled) {
				return true;
			}
			// urls cannot be null here, because the enabling constructor substitutes an empty list
			// for null, so setWhiteList(null) rejects every URL.
			for (Object obj : urls) {
				String site = (String) obj;
				if (!TextUtils.isEmpty(site)) {
					if (matchesSite(url, "http://" + site) || matchesSite(url, "https://" + site)) {
						return true;
					}
				}
			}
			return false;
		}

		private boolean matchesSite(String url, String prefix) {
			if (!url.startsWith(prefix)) {
				return false;
			}
			Uri target = Uri.parse(url);
			Uri allowed = Uri.parse(prefix);
			String host = target.getHost();
			String allowedHost = allowed.getHost();
			if (host == null || allowedHost == null || !host.equalsIgnoreCase(allowedHost)) {
				return false;
			}
			// Uri.getPort gives -1 when no port is written, so an entry without a port accepts any
			// port. Entry "a.com:8080" needs port 8080 written in the target.
			return allowed.getPort() == -1 || allowed.getPort() == target.getPort();
		}

		private WhiteList() {
		}

		private WhiteList(ArrayList list) {
			this.enabled = true;
			this.urls = list == null ? new ArrayList<String>() : list;
		}
	}

}
