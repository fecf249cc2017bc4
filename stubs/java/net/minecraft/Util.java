package net.minecraft;

import java.net.URI;

/**
 * Stand-in for Minecraft's Util: the platform prints the link that it would open in a browser.
 */
public final class Util {
    public static Util getPlatform() {
        return new Util();
    }

    public void openUri(URI uri) {
        System.out.println("open " + uri);
    }
}
