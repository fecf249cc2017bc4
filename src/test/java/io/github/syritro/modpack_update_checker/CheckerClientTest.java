package io.github.syritro.modpack_update_checker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Client;

/**
 * Runs the mod in the stand-in client, as stubs/start does. CheckerClient keeps one checker for the
 * JVM, so every run shares one game directory, which checks only when asked to, and ModList keeps
 * fancymenu once a run has loaded it.
 */
final class CheckerClientTest {
    private static Path game;

    @BeforeAll
    static void install() throws Exception {
        // A test-build marker means a check ends as a development build without any request, so
        // Retry needs no server.
        game = PackCheckerTest.game("o/r", false, "v1.0.0.0-test-build-1");
    }

    private static String run(String commands, String option) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(commands.getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // The streams are put back in finally, so a failing run does not leave later tests writing
        // into this buffer.
        try {
            Client.main(new String[] {game.toString(), "target/classes", option});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void titleScreenGetsTheTranslatedStatusButton() throws Exception {
        assertTrue(run("wait\n", "").contains("== TitleScreen\n[0] 8,8 Pack"));
    }

    @Test
    void detailsRetryOpenTheTagListAndGoBack() throws Exception {
        // Trace: click 0 on the title button opens Details, which shows not checked; click 1
        // prints the tag link; click 0 retries; after the wait, click 2 goes back to the title
        // screen, whose label now carries the result.
        String printed = run("wait\nclick 0\nclick 1\nclick 0\nwait\nclick 2\n", "");
        // The \s keeps the space after "Installed:" that a text block would strip.
        assertTrue(printed.contains("""
                == Details
                [0] 5,184 Retry
                [1] 165,184 Open on GitHub
                [2] 85,210 Back
                Modpack Update Checker
                Pack update: not checked
                Pack
                Installed:\s
                open https://github.com/o/r/tags
                """), printed);
        assertTrue(printed.contains("Pack: development build\nPack\nInstalled: v1.0.0.0-test-build-1\n"), printed);
        assertTrue(printed.contains("== TitleScreen\n[0] 8,8 Pack: development build"), printed);
    }

    @Test
    void fancyMenuGetsTheButtonIdentifier() throws Exception {
        // With no commands, readLine gives null after the first pass, so the title screen renders
        // once. Loading fancymenu makes buttons take identifiers.
        assertTrue(run("", "--fancymenu").contains("#modpack_update_checker_status"));
    }
}
