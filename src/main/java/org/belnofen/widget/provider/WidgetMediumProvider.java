package org.belnofen.widget.provider;

/** A medium widget (4 x 2 cells, appwidget info {@code @xml/widget_medium}). */
public abstract class WidgetMediumProvider extends BaseProvider {
    @Override
    public String getSize() {
        return "medium";
    }
}
