package de.keksuccino.fancymenu.util.rendering.ui.widget;

/**
 * Stand-in for FancyMenu's interface of widgets that layouts can target by identifier.
 */
public interface UniqueWidget {
    void setWidgetIdentifierFancyMenu(String identifier);
}
