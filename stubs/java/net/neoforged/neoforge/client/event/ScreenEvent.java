package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

/**
 * Stand-in for NeoForge's screen events, posted on the real bus by the stand-in client.
 */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static final class Init {
        /** Posted after a screen's init; a listener added here joins the screen's widgets. */
        public static final class Post extends ScreenEvent {
            public Post(Screen screen) {
                super(screen);
            }

            public void addListener(Button widget) {
                getScreen().renderables.add(widget);
            }
        }
    }

    public static final class Render {
        /** Posted before a screen renders. */
        public static final class Pre extends ScreenEvent {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }
}
