package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's title screen, with none of its own buttons.
 */
public final class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }
}
