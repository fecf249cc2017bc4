package net.minecraft.client.gui.components;

import de.keksuccino.fancymenu.util.rendering.ui.widget.UniqueWidget;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

/**
 * Stand-in for Minecraft's button: pressing it runs its action; printed as its place,
 * label, activity and FancyMenu identifier.
 */
public class Button {
    public boolean active = true;
    private final OnPress onPress;
    private Component message;
    private int x;
    private int y;
    private String identifier;

    private Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    /**
     * FancyMenu adds UniqueWidget to every widget at run time, so the stand-in does too, only
     * while FancyMenu is loaded.
     */
    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(ModList.get().isLoaded("fancymenu")
                ? new Unique(message, onPress) : new Button(message, onPress));
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public String toString() {
        return x + "," + y + " " + message.getString() + (active ? "" : " (inactive)")
                + (identifier == null ? "" : " #" + identifier);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Button button;

        private Builder(Button button) {
            this.button = button;
        }

        /**
         * Width and height are ignored here, unlike Minecraft's builder, which sizes the button
         * with them.
         */
        public Builder bounds(int x, int y, int width, int height) {
            button.x = x;
            button.y = y;
            return this;
        }

        public Button build() {
            return button;
        }
    }

    private static final class Unique extends Button implements UniqueWidget {
        private Unique(Component message, OnPress onPress) {
            super(message, onPress);
        }

        @Override
        public void setWidgetIdentifierFancyMenu(String identifier) {
            super.identifier = identifier;
        }
    }
}
