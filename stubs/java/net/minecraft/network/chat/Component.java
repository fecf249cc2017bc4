package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.ModList;

/**
 * Stand-in for Minecraft's text component. A key is translated from each loaded mod's
 * assets/MODID/lang/en_us.json on the classpath, as the game's English language does.
 */
public final class Component {
    private static Map<String, String> language;
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    /** A key with no translation stands as it is, as in the game. */
    public static Component translatable(String key, Object... args) {
        return new Component(String.format(language().getOrDefault(key, key), args));
    }

    public String getString() {
        return text;
    }

    /** Read once, on the first translation, when the host has filled the ModList. */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (String mod : ModList.get().loaded) {
                URL file = Component.class.getResource("/assets/" + mod + "/lang/en_us.json");
                if (file == null) {
                    continue;
                }
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException error) {
                    throw new UncheckedIOException(error);
                }
            }
        }
        return language;
    }
}
