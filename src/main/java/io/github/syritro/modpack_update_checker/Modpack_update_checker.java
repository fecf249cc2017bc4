/*
 * Registers the mod with the loader and defines its id.
 */
package io.github.syritro.modpack_update_checker;

import net.neoforged.fml.common.Mod;

@Mod("modpack_update_checker")
public final class Modpack_update_checker {
    public static final String MODID = "modpack_update_checker";
}
