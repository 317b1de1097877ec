package com.netease.ntunisdk;

import androidx.core.content.FileProvider;

/**
 * The files shared to Douyin, under their own authority ({package}.unidouyin.fileprovider).
 */
public class UniDouYinFileProvider extends FileProvider {
}
