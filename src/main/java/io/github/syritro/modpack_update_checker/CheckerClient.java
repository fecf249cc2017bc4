/*
 * Adds a status button to the title screen and a details screen for the modpack update check, both
 * driven by one shared PackChecker. Each time a title screen finishes its init, the subscriber
 * asks for an automatic check and adds a fresh button. Because the check runs on a background
 * thread, the button label is re-read from the checker's current view before every frame rather
 * than set once. The button opens Details, which reads the same view each tick and frame, and can
 * start a manual retry or open the repository page in a browser.
 */
package io.github.syritro.modpack_update_checker;

import java.net.URI;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = Modpack_update_checker.MODID, value = Dist.CLIENT)
public final class CheckerClient {
    /**
     * One checker for the whole client session, so the title screen button and every Details
     * screen see the same state and the same running check.
     */
    private static final PackChecker CHECKER = new PackChecker(FMLPaths.GAMEDIR.get());
    /**
     * Replaced on every title screen init; render only updates the newest one, and it stays null
     * until a title screen has been shown.
     */
    private static Button menuButton;

    /**
     * Builds the translation key from the enum name, e.g. AVAILABLE gives
     * "modpack_update_checker.status.available".
     */
    private static Component label(PackChecker.Status status) {
        return Component.translatable("modpack_update_checker.status."
                + status.name().toLowerCase(Locale.ROOT));
    }

    @SubscribeEvent
    public static void menu(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof TitleScreen)) {
            return;
        }
        // Non-manual, so it only starts work while the view is IDLE; reopening the title screen
        // after a finished check does not fetch again.
        CHECKER.check(false);
        menuButton = Button.builder(label(CHECKER.view().status()),
                        button -> Minecraft.getInstance().setScreen(new Details(event.getScreen())))
                .bounds(8, 8, 150, 20)
                .build();
        // The compat call sits behind the loaded check so the FancyMenu-typed code runs only when
        // that mod is present.
        if (ModList.get().isLoaded("fancymenu")) {
            FancyMenuCompat.identify(menuButton);
        }
        event.addListener(menuButton);
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Pre event) {
        if (event.getScreen() instanceof TitleScreen && menuButton != null) {
            // The check finishes asynchronously, so the label is refreshed here to move from
            // CHECKING to its final status without reopening the screen.
            menuButton.setMessage(label(CHECKER.view().status()));
        }
    }

    /**
     * Read-only report of the checker's view, with retry, open-in-browser and back buttons; it
     * returns to the screen that opened it.
     */
    private static final class Details extends Screen {
        private final Screen parent;
        private Button retry;
        private Button link;

        Details(Screen parent) {
            super(Component.translatable("modpack_update_checker.title"));
            this.parent = parent;
        }

        @Override
        protected void init() {
            // A retry is a manual check, which the checker starts from any state except CHECKING.
            retry = addRenderableWidget(Button.builder(
                            Component.translatable("modpack_update_checker.retry"),
                            button -> CHECKER.check(true))
                    .bounds(width / 2 - 155, height - 56, 150, 20).build());
            link = addRenderableWidget(Button.builder(
                            Component.translatable("modpack_update_checker.open"),
                            button -> {
                                PackChecker.View view = CHECKER.view();
                                String suffix = view.target() == null ? "/tags"
                                        : "/tree/" + view.target().name();
                                Util.getPlatform().openUri(URI.create(
                                        "https://github.com/" + view.repository() + suffix));
                            })
                    .bounds(width / 2 + 5, height - 56, 150, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.back"),
                            button -> onClose())
                    .bounds(width / 2 - 75, height - 30, 150, 20).build());
        }

        @Override
        public void tick() {
            PackChecker.View view = CHECKER.view();
            // Button states follow the view each tick, so they change as the background check
            // moves between states.
            retry.active = view.status() != PackChecker.Status.CHECKING;
            link.active = !view.repository().isBlank();
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.render(graphics, mouseX, mouseY, partialTick);
            PackChecker.View view = CHECKER.view();
            graphics.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);
            graphics.drawCenteredString(font, label(view.status()), width / 2, 48, 0xFFFF55);
            // Lines are joined with '\n' in one literal, so drawWordWrap both wraps long lines and
            // breaks at each field.
            String content = view.pack() + '\n'
                    + Component.translatable("modpack_update_checker.installed", view.installed()).getString();
            if (view.target() != null) {
                content += '\n' + Component.translatable("modpack_update_checker.target",
                        view.target().name()).getString();
            }
            if (view.status() == PackChecker.Status.UNCONFIGURED) {
                content += '\n'
                        + Component.translatable("modpack_update_checker.configure").getString();
            }
            if (!view.error().isBlank()) {
                content += '\n' + view.error();
            }
            // Clips the text to the area between the title lines and the buttons so a long error
            // message cannot draw over them.
            graphics.enableScissor(12, 72, width - 12, height - 64);
            graphics.drawWordWrap(font, Component.literal(content), 16, 76, width - 32, 0xFFFFFF);
            graphics.disableScissor();
        }

        @Override
        public void onClose() {
            // Returns to the saved parent instead of closing to the world or the default screen.
            minecraft.setScreen(parent);
        }
    }
}
