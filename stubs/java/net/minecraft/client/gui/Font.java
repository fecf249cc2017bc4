package net.minecraft.client.gui;

/**
 * Stand-in for Minecraft's font: the text-mode renderer measures nothing.
 */
public final class Font {
}
