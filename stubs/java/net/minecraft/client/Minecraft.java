package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Stand-in for Minecraft's client: holds the open screen and posts ScreenEvent.Init.Post after
 * each screen's init, as NeoForge does.
 */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** NeoForge's game bus, set by the stand-in host. */
    public IEventBus bus;
    public Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        screen.init(this, 320, 240);
        bus.post(new ScreenEvent.Init.Post(screen));
    }
}
