package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's screen: holds its widgets, and render prints each with its number.
 */
public abstract class Screen {
    /** In the order they were added; the stand-in host clicks them by number. */
    public final List<Button> renderables = new ArrayList<>();
    protected final Component title;
    protected final Font font = new Font();
    protected Minecraft minecraft;
    protected int width;
    protected int height;
    /** The frame the background was last blurred in: the game blurs it once a frame. */
    private GuiGraphics blurred;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Minecraft.setScreen: the widgets are made anew, as in the game. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
    }

    protected void init() {
    }

    public void tick() {
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (graphics == blurred) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        blurred = graphics;
    }

    /** Draws the background first, as the game's screen does. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (int i = 0; i < renderables.size(); i++) {
            System.out.println("[" + i + "] " + renderables.get(i));
        }
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public void onClose() {
    }
}
