package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's renderer: each string drawn is printed as a line of text.
 */
public final class GuiGraphics {
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        System.out.println(text.getString());
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        text.getString().lines().forEach(System.out::println);
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }
}
