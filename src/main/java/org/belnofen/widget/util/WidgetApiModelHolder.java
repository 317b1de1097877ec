/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package org.belnofen.widget.util;

public final class WidgetApiModelHolder {
}
