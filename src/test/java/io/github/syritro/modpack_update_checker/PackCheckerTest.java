package io.github.syritro.modpack_update_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.github.syritro.modpack_update_checker.PackChecker.Status;
import io.github.syritro.modpack_update_checker.PackChecker.Tag;
import io.github.syritro.modpack_update_checker.PackChecker.View;
import org.junit.jupiter.api.Test;
import standin.GitHub;

final class PackCheckerTest {
    private static final Path ROOT = Path.of("/game");
    /**
     * The two placeholders take the repository and the onMainMenu flag, in that order.
     */
    private static final String CONFIG = """
            {"schemaVersion": 1, "displayName": "Pack", "installed": {"releaseInfoPath": "pack.json"},
             "check": {"source": "github-tags", "repository": "%s", "onMainMenu": %s,
                       "versionRules": {"template": "numeric-four", "channelPolicy": "follow-installed"}}}""";

    /** A game directory with the config and an installed marker of the version given. */
    static Path game(String repository, boolean onMainMenu, String version) throws IOException {
        Path game = Files.createTempDirectory("game");
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/modpack-update-checker.json"), CONFIG.formatted(repository, onMainMenu));
        Files.writeString(game.resolve("pack.json"), "{\"schemaVersion\": 1, \"version\": \"" + version + "\"}");
        return game;
    }

    private static View checked(Path game, boolean manual) {
        PackChecker checker = new PackChecker(game);
        // join waits for the check to finish, so view holds its outcome and not a state mid-check.
        checker.check(manual).join();
        return checker.view();
    }

    private static String refusal(Consumer<JsonObject> change) {
        JsonObject json = JsonParser.parseString(CONFIG.formatted("o/r", true)).getAsJsonObject();
        change.accept(json);
        // assertThrows fails the test when settings accepts the changed config.
        return assertThrows(IOException.class, () -> PackChecker.settings(ROOT, json)).getMessage();
    }

    private static JsonObject entry(String name, String sha) {
        return JsonParser.parseString("{\"name\": \"%s\", \"commit\": {\"sha\": \"%s\"}}".formatted(name, sha))
                .getAsJsonObject();
    }

    /** Tags v1.0.0.FROM and on, as GitHub lists them. */
    private static JsonArray page(int from, int count) {
        JsonArray page = new JsonArray();
        for (int i = from; i < from + count; i++) {
            // %040x pads to the 40 hex digits of a commit id; for i = 149 that is 38 zeros then
            // 95.
            page.add(entry("v1.0.0." + i, "%040x".formatted(i)));
        }
        return page;
    }

    @Test
    void settingsRefuseABrokenRuleWithItsMessage() {
        assertEquals("Unsupported checker schema", refusal(json -> json.addProperty("schemaVersion", 2)));
        assertEquals("Unsupported check source",
                refusal(json -> json.getAsJsonObject("check").addProperty("source", "releases")));
        assertEquals("Expected GitHub owner/repository",
                refusal(json -> json.getAsJsonObject("check").addProperty("repository", "o/r/x")));
        assertEquals("Empty field: displayName", refusal(json -> json.addProperty("displayName", " ")));
        // A parent step, an absolute path and a path ending in a parent step must each be refused.
        for (String marker : List.of("../pack.json", "/game/pack.json", "a/..")) {
            assertEquals("Marker must be inside game directory", refusal(json ->
                    json.getAsJsonObject("installed").addProperty("releaseInfoPath", marker)));
        }
    }

    @Test
    void settingsResolveTheMarkerAndCheckOnTheMainMenuByDefault() throws IOException {
        JsonObject json = JsonParser.parseString(CONFIG.formatted("o/r", false)).getAsJsonObject();
        // With onMainMenu removed, the expected settings have it true.
        json.getAsJsonObject("check").remove("onMainMenu");
        assertEquals(new PackChecker.Settings("Pack", "o/r", ROOT.resolve("pack.json"), true),
                PackChecker.settings(ROOT, json));
    }

    @Test
    void pagesEndAtAShortPageOrAnEmptyTwentyFirst() throws Exception {
        List<Integer> asked = new ArrayList<>();
        // Page 1 gives 100 tags and page 2 only 50, so paging stops at the short page: 150 tags
        // from two requests.
        assertEquals(150, PackChecker.pages(page -> {
            asked.add(page);
            return page(page * 100 - 100, page == 1 ? 100 : 50);
        }).size());
        assertEquals(List.of(1, 2), asked);
        // Twenty full pages and then an empty twenty-first give 2000 tags; pages that are always
        // full make pages throw instead of returning part of the list.
        assertEquals(2000, PackChecker.pages(page -> page(page * 100 - 100, page <= 20 ? 100 : 0)).size());
        assertEquals("Too many tag pages; refusing an incomplete version list", assertThrows(IOException.class,
                () -> PackChecker.pages(page -> page(page * 100 - 100, 100))).getMessage());
    }

    @Test
    void pagesSkipOtherNamesBeforeTheirCommitIsChecked() throws Exception {
        JsonArray entries = page(0, 1);
        entries.add(entry("latest", "main"));
        // "latest" is not a version name, so it is dropped even though its commit "main" is no
        // valid id; a version name with the bad id "abc" fails the whole list.
        assertEquals(List.of(new Tag("v1.0.0.0", "%040x".formatted(0))), PackChecker.pages(page -> entries));
        entries.add(entry("v1.0.0.1", "abc"));
        assertEquals("Invalid tag commit: v1.0.0.1",
                assertThrows(IOException.class, () -> PackChecker.pages(page -> entries)).getMessage());
    }

    @Test
    void recommendFollowsTheInstalledChannelAndRefusesAmbiguousTags() throws IOException {
        List<Tag> tags = List.of(new Tag("v1.0.0.0", "a"), new Tag("v1.0.0.1", "b"), new Tag("v1.0.0.2-test1", "c"));
        // A release install gets the newest release and skips the test tag; a test-build install
        // may move to a newer test tag; the newest release installed gives null.
        assertEquals("v1.0.0.1", PackChecker.recommend("v1.0.0.0", tags).name());
        assertEquals("v1.0.0.2-test1", PackChecker.recommend("v1.0.0.1-test3", tags).name());
        assertNull(PackChecker.recommend("v1.0.0.1", tags));
        assertEquals("v1.0.0.1", PackChecker.recommend("v1.0.0.0",
                List.of(new Tag("v1.0.0.1", "ab"), new Tag("v1.0.0.01", "AB"))).name());
        assertEquals("Ambiguous version tags: v1.0.0.1 / v1.0.0.01", assertThrows(IOException.class,
                () -> PackChecker.recommend("v1.0.0.0", List.of(new Tag("v1.0.0.1", "a"), new Tag("v1.0.0.01", "b"))))
                .getMessage());
    }

    @Test
    void checkStatesThatNeedNoRequest() throws IOException {
        // With no config, the status is unconfigured; with onMainMenu false and no manual request,
        // it stays idle and leaves the installed version empty; a test-build marker gives
        // development; a marker that is not a version gives an error naming it.
        assertEquals(View.of(Status.UNCONFIGURED), checked(Files.createTempDirectory("game"), true));
        assertEquals(new View(Status.IDLE, "Pack", "", null, "o/r", ""), checked(game("o/r", false, "v1.0.0.0"), false));
        assertEquals(new View(Status.DEVELOPMENT, "Pack", "v1.0.0.0-test-build-3", null, "o/r", ""),
                checked(game("o/r", true, "v1.0.0.0-test-build-3"), false));
        assertEquals(new View(Status.ERROR, "Pack", "", null, "o/r", "Unsupported installed version: 1.0"),
                checked(game("o/r", true, "1.0"), true));
    }

    @Test
    void checkReadsTheTagsPageByPageFromGitHub() throws Exception {
        Path tags = Files.createTempDirectory("tags");
        Files.createDirectories(tags.resolve("o"));
        Files.writeString(tags.resolve("o/r.json"), page(0, 150).toString());
        HttpsServer server = GitHub.start(Path.of("target/github.p12"), tags);
        try {
            View view = checked(game("o/r", true, "v1.0.0.5"), true);
            assertEquals(Status.AVAILABLE, view.status());
            assertEquals(new Tag("v1.0.0.149", "%040x".formatted(149)), view.target());
            String error = checked(game("o/missing", true, "v1.0.0.5"), true).error();
            assertTrue(error.matches("GitHub HTTP 404 \\(rate limit reset: \\d+\\)"), error);
        } finally {
            server.stop(0);
        }
    }
}
