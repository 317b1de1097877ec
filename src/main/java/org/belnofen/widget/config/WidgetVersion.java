/*
 * Holds the widget SDK version number as one shared constant.
 */
package org.belnofen.widget.config;

public class WidgetVersion {
    public static final int SDK_VERSION = 1;
}
