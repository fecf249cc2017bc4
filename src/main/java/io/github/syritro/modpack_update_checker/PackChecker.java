/*
 * Decides whether a newer modpack version than the installed one is tagged in a GitHub repository.
 * check reads a JSON config from the game directory, then the installed-version marker it points
 * to, then fetches every tag page from the GitHub API and picks the highest acceptable tag. All
 * work runs on one background thread, and each stage publishes a new immutable View through a
 * volatile field that the client reads at any time. Every validation failure is raised as an
 * IOException and ends in an ERROR view that keeps whatever pack name, installed version and
 * repository were already known.
 */
package io.github.syritro.modpack_update_checker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class PackChecker {
    /**
     * IDLE means no check has run or an automatic check was skipped; CURRENT means no newer tag;
     * AVAILABLE means a target tag was found; DEVELOPMENT marks an installed test-build version,
     * for which no lookup is done.
     */
    enum Status { IDLE, CHECKING, UNCONFIGURED, CURRENT, AVAILABLE, DEVELOPMENT, ERROR }
    record Tag(String name, String commit) {}
    /**
     * target is null unless a newer tag was found; text fields use "" for unknown, and a blank
     * error means none.
     */
    record View(Status status, String pack, String installed, Tag target,
                String repository, String error) {
        static View of(Status status) { return new View(status, "", "", null, "", ""); }
    }
    record Settings(String name, String repository, Path marker, boolean onMainMenu) {}
    /**
     * Returns the tag JSON array for a 1-based page number.
     */
    @FunctionalInterface interface PageFetcher { JsonArray fetch(int page) throws Exception; }

    private final Path gameDirectory;
    /**
     * A single daemon thread runs checks one after another and does not keep the game process
     * alive on exit.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "modpack-update-checker");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile so the render thread sees each View the worker thread publishes.
     */
    private volatile View view = View.of(Status.IDLE);

    PackChecker(Path gameDirectory) {
        // The root is normalized once so the startsWith check on the marker path in settings
        // compares like with like.
        this.gameDirectory = gameDirectory.toAbsolutePath().normalize();
    }

    View view() { return view; }

    /**
     * Automatic calls run only from IDLE, manual calls from any state but CHECKING; e.g. after an
     * ERROR, check(false) does nothing but check(true) starts again.
     */
    synchronized CompletableFuture<Void> check(boolean manual) {
        if (view.status == Status.CHECKING || !manual && view.status != Status.IDLE) {
            return CompletableFuture.completedFuture(null);
        }
        // Set under the lock before the task is queued, so a second call made at once sees
        // CHECKING and returns.
        view = View.of(Status.CHECKING);
        return CompletableFuture.runAsync(() -> {
            try {
                Path config = gameDirectory.resolve("config/modpack-update-checker.json");
                if (!Files.exists(config)) {
                    view = View.of(Status.UNCONFIGURED);
                    return;
                }
                Settings settings = settings(gameDirectory, read(config));
                // An automatic check with onMainMenu off falls back to IDLE, so the next automatic
                // call reads the config again but still fetches nothing.
                if (!manual && !settings.onMainMenu) {
                    view = new View(Status.IDLE, settings.name, "", null, settings.repository, "");
                    return;
                }
                // Publishing name and repository before reading the marker lets the error view
                // still show them if a later step fails.
                view = new View(Status.CHECKING, settings.name, "", null, settings.repository, "");
                JsonObject marker = read(settings.marker);
                require(marker.has("schemaVersion") && marker.get("schemaVersion").getAsInt() == 1,
                        "Unsupported installed marker schema");
                String installed = text(marker, "version");
                // commitId is optional and only checked for form; it is not compared with tag
                // commits.
                if (marker.has("commitId")) {
                    require(text(marker, "commitId").matches("[0-9a-fA-F]{40}"),
                            "Invalid installed commitId");
                }
                if (PackVersion.isDevelopment(installed)) {
                    view = new View(Status.DEVELOPMENT, settings.name, installed, null, settings.repository, "");
                    return;
                }
                require(PackVersion.parse(installed).isPresent(),
                        "Unsupported installed version: " + installed);
                view = new View(Status.CHECKING, settings.name, installed, null, settings.repository, "");
                HttpClient client = HttpClient.newBuilder()
                        .connectTimeout(Duration.ofSeconds(10))
                        .build();
                List<Tag> tags = pages(page -> {
                    HttpRequest request = HttpRequest.newBuilder(URI.create(
                                    "https://api.github.com/repos/" + settings.repository
                                            + "/tags?per_page=100&page=" + page))
                            .timeout(Duration.ofSeconds(20))
                            .header("Accept", "application/vnd.github+json")
                            .header("User-Agent", "Modpack-Update-Checker")
                            .GET()
                            .build();
                    HttpResponse<String> response = client.send(request,
                            HttpResponse.BodyHandlers.ofString());
                    // Any status other than 200 fails the check, with GitHub's rate-limit reset
                    // header added to the message when present.
                    require(response.statusCode() == 200, "GitHub HTTP " + response.statusCode()
                            + response.headers().firstValue("x-ratelimit-reset")
                            .map(value -> " (rate limit reset: " + value + ")").orElse(""));
                    return JsonParser.parseString(response.body()).getAsJsonArray();
                });
                Tag target = recommend(installed, tags);
                // A null target means no tag ranks above the installed version on the allowed
                // channel.
                view = new View(target == null ? Status.CURRENT : Status.AVAILABLE,
                        settings.name, installed, target, settings.repository, "");
            } catch (Exception error) {
                View previous = view;
                // Uses the last view the worker published, so fields reached before the failure
                // stay visible.
                view = new View(Status.ERROR, previous.pack, previous.installed, null,
                        previous.repository,
                        error.getMessage() == null ? error.getClass().getSimpleName()
                                : error.getMessage());
            }
        }, executor);
    }

    /**
     * Validates the config against the one supported shape: schema 1, the github-tags source, the
     * numeric-four template and the follow-installed channel policy; anything else is rejected
     * rather than ignored.
     */
    static Settings settings(Path root, JsonObject json) throws IOException {
        require(json.has("schemaVersion") && json.get("schemaVersion").getAsInt() == 1,
                "Unsupported checker schema");
        JsonObject check = json.getAsJsonObject("check");
        require(text(check, "source").equals("github-tags"), "Unsupported check source");
        JsonObject rules = check.getAsJsonObject("versionRules");
        require(text(rules, "template").equals("numeric-four"), "Unsupported version template");
        require(text(rules, "channelPolicy").equals("follow-installed"),
                "Unsupported channel policy");
        String repository = text(check, "repository");
        require(repository.matches("[A-Za-z0-9_.-]+/[A-Za-z0-9_.-]+"),
                "Expected GitHub owner/repository");
        Path relative = Path.of(text(json.getAsJsonObject("installed"), "releaseInfoPath"));
        // Normalizing removes ".." steps, so "../x" resolves outside the root and fails the
        // startsWith test below.
        Path marker = root.resolve(relative).normalize();
        // The marker must be a relative path naming a file under the game directory; an absolute
        // path, an escape upward or the directory itself is rejected.
        require(!relative.isAbsolute() && marker.startsWith(root) && !marker.equals(root),
                "Marker must be inside game directory");
        return new Settings(text(json, "displayName"), repository, marker,
                !check.has("onMainMenu") || check.get("onMainMenu").getAsBoolean());
    }

    /**
     * Collects every tag whose name parses as a PackVersion, 100 per page, from at most 20 pages.
     */
    static List<Tag> pages(PageFetcher fetcher) throws Exception {
        ArrayList<Tag> tags = new ArrayList<>();
        for (int page = 1; page <= 20; page++) {
            JsonArray entries = fetcher.fetch(page);
            for (JsonElement entry : entries) {
                JsonObject json = entry.getAsJsonObject();
                String name = text(json, "name");
                // Skipped names still count toward the page size, so a full page of unrelated tags
                // still leads to the next page.
                if (PackVersion.parse(name).isEmpty()) {
                    continue;
                }
                String commit = text(json.getAsJsonObject("commit"), "sha");
                require(commit.matches("[0-9a-fA-F]{40}"), "Invalid tag commit: " + name);
                tags.add(new Tag(name, commit));
            }
            // A short page is the last one, e.g. 250 tags end on page 3 with 50 entries; exactly
            // 100 tags need an empty page 2 to finish.
            if (entries.size() < 100) {
                return tags;
            }
        }
        // Every page was full: the list is only complete if the next page is empty.
        if (fetcher.fetch(21).isEmpty()) {
            return tags;
        }
        throw new IOException("Too many tag pages; refusing an incomplete version list");
    }

    /**
     * Returns the highest tag above the installed version, or null when none ranks higher.
     */
    static Tag recommend(String installed, List<Tag> tags) throws IOException {
        PackVersion current = PackVersion.parse(installed)
                .orElseThrow(() -> new IOException("Unsupported installed version"));
        Tag best = null;
        PackVersion bestVersion = current;
        String ambiguity = null;
        for (Tag tag : tags) {
            Optional<PackVersion> candidate = PackVersion.parse(tag.name);
            if (candidate.isEmpty()) {
                continue;
            }
            PackVersion version = candidate.get();
            // Release installs never move to test builds.
            if (current.test() == null && version.test() != null) {
                continue;
            }
            int order = version.compareTo(bestVersion);
            if (order > 0) {
                best = tag;
                bestVersion = version;
                ambiguity = null;
            } else if (order == 0 && best != null && !best.commit.equalsIgnoreCase(tag.commit)) {
                ambiguity = "Ambiguous version tags: " + best.name + " / " + tag.name;
            }
        }
        if (ambiguity != null) {
            throw new IOException(ambiguity);
        }
        return best;
    }

    private static JsonObject read(Path path) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(path)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Requires a non-blank JSON string; a null object, a missing key or a number all give the same
     * missing-field error.
     */
    private static String text(JsonObject json, String key) throws IOException {
        require(json != null && json.has(key) && json.get(key).isJsonPrimitive()
                        && json.get(key).getAsJsonPrimitive().isString(),
                "Missing string field: " + key);
        String value = json.get(key).getAsString();
        require(!value.isBlank(), "Empty field: " + key);
        return value;
    }

    /**
     * All config, marker and response checks fail through here, so check sees one exception type
     * whose message becomes the view's error text.
     */
    private static void require(boolean condition, String message) throws IOException {
        if (!condition) {
            throw new IOException(message);
        }
    }
}
