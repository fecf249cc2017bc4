/*
 * Checks PackVersion parsing, ordering and the development-name test. The version helper parses
 * text and fails the test on anything parse refuses.
 */
package io.github.syritro.modpack_update_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.List;

import org.junit.jupiter.api.Test;

final class PackVersionTest {
    private static PackVersion version(String text) {
        return PackVersion.parse(text).orElseThrow();
    }

    @Test
    void parsesFourNumbersOfAnyLengthAndATestNumber() {
        assertEquals(new PackVersion(List.of(BigInteger.ONE, BigInteger.TWO, BigInteger.ZERO,
                        new BigInteger("123456789012345678901234")), BigInteger.TEN),
                version("v1.2.0.123456789012345678901234-test10"));
        // In turn: no leading v, three numbers, a suffix other than -testN, and a development
        // suffix, which isn't a parsable version.
        for (String text : List.of("1.2.0.4", "v1.2.0", "v1.2.0.4-beta1", "v1.2.0.4-test-build-3")) {
            assertTrue(PackVersion.parse(text).isEmpty(), text);
        }
    }

    @Test
    void releaseRanksAboveItsTestBuildsAndNumbersCompareAsNumbers() {
        // Ascending order: 9 sorts before 10 as numbers do, test2 before test10, and every test
        // build before the release of the same four numbers.
        List<String> ordered = List.of("v1.0.0.9", "v1.0.0.10-test2", "v1.0.0.10-test10", "v1.0.0.10",
                "v1.0.1.0-test1", "v2.0.0.0");
        // Each neighbouring pair is compared both ways, so the order must be consistent in both
        // directions.
        for (int i = 1; i < ordered.size(); i++) {
            assertTrue(version(ordered.get(i - 1)).compareTo(version(ordered.get(i))) < 0, ordered.get(i));
            assertTrue(version(ordered.get(i)).compareTo(version(ordered.get(i - 1))) > 0, ordered.get(i));
        }
        // Leading zeros don't change a number's value.
        assertEquals(0, version("v1.0.0.01").compareTo(version("v1.0.0.1")));
    }

    @Test
    void developmentNamesAreTestBuildsOfFourNumbers() {
        assertTrue(PackVersion.isDevelopment("v1.0.0.0-test-build-12"));
        assertFalse(PackVersion.isDevelopment("v1.0.0.0-test12"));
        assertFalse(PackVersion.isDevelopment("v1.0.0-test-build-12"));
    }
}
