/*
 * Subclasses androidx FileProvider unchanged, giving this library its own provider class.
 */
package com.netease.ntunisdk;

import androidx.core.content.FileProvider;

public class UfJlFileProvider extends FileProvider {
}
