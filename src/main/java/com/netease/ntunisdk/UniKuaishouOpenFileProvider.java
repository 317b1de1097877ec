/*
 * Empty subclass; all behaviour is inherited unchanged from androidx FileProvider.
 */
package com.netease.ntunisdk;

import androidx.core.content.FileProvider;

public class UniKuaishouOpenFileProvider extends FileProvider {
}
