/*
 * Tags the status button with a fixed FancyMenu widget identifier when the button supports one.
 */
package io.github.syritro.modpack_update_checker;

import de.keksuccino.fancymenu.util.rendering.ui.widget.UniqueWidget;

import net.minecraft.client.gui.components.Button;

final class FancyMenuCompat {
    private FancyMenuCompat() {}

    static void identify(Button button) {
        if (button instanceof UniqueWidget widget) {
            widget.setWidgetIdentifierFancyMenu("modpack_update_checker_status");
        }
    }
}
