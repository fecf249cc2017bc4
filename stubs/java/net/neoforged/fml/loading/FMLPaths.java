package net.neoforged.fml.loading;

import java.nio.file.Path;

/**
 * Stand-in for NeoForge's game paths.
 */
public enum FMLPaths {
    GAMEDIR;

    /** Set by the stand-in host from its first argument. */
    public Path path;

    public Path get() {
        return path;
    }
}
