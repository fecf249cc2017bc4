package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Stand-in for the game client and NeoForge's loader, in text. It loads the mod from its jar (on
 * the classpath too), opens the title screen and reads commands, one a line: "click N" presses
 * widget N, "wait" lets the check run, "quit" ends. After each it ticks the open screen and prints
 * what it renders. Usage: Client GAMEDIR MODJAR [--fancymenu]
 */
public final class Client {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        FMLPaths.GAMEDIR.path = Path.of(args[0]);
        Path jar = Path.of(args[1]);
        // A folder of classes serves as well, as the tests run before the jar is packed.
        Path root = Files.isDirectory(jar) ? jar : FileSystems.newFileSystem(jar).getPath("/");
        Matcher modId = MOD_ID.matcher(Files.readString(root.resolve("META-INF/neoforge.mods.toml")));
        modId.find();
        Collections.addAll(ModList.get().loaded, "minecraft", modId.group(1));
        if (List.of(args).contains("--fancymenu")) {
            ModList.get().loaded.add("fancymenu");
        }
        IEventBus bus = BusBuilder.builder().build();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString();
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'),
                        false, Client.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId.group(1))) {
                    type.getDeclaredConstructor().newInstance();
                }
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                    bus.register(type);
                }
            }
        }
        Minecraft game = Minecraft.getInstance();
        game.bus = bus;
        game.setScreen(new TitleScreen());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ""; line != null && !line.equals("quit"); line = input.readLine()) {
            if (line.startsWith("click ")) {
                Button button = game.screen.renderables.get(Integer.parseInt(line.substring(6)));
                // An inactive button ignores clicks, as in the game.
                if (button.active) {
                    button.onPress();
                }
            } else if (line.equals("wait")) {
                Thread.sleep(2000);
            }
            game.screen.tick();
            bus.post(new ScreenEvent.Render.Pre(game.screen));
            System.out.println("== " + game.screen.getClass().getSimpleName());
            game.screen.render(new GuiGraphics(), 0, 0, 0);
        }
    }
}
