/*
 * Builds a config spec with a single trowel-mode option, limited to new, old or hybrid with new as
 * the default, and turns it into two feature switches.
 */
package com.dalladex.buildingstuff.config;

import java.util.Arrays;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModFeatureConfig {
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.ConfigValue<String> TROWEL_MODE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("trowels");
        TROWEL_MODE = builder.comment(
                        "Trowel controls: new (Palette Editor), old (pre-4.0 inventory controls), or hybrid (both).",
                        "Write the value in quotes, for example: TrowelMode = \"hybrid\"."
                )
                .defineInList("TrowelMode", "new", Arrays.asList("new", "old", "hybrid"));
        builder.pop();

        SPEC = builder.build();
    }

    /**
     * Hybrid turns on both switches: old and hybrid enable the old mechanics, while new and hybrid
     * enable the palette editor.
     */
    public static boolean useOldTrowelMechanics() {
        String mode = TROWEL_MODE.get();
        return "old".equals(mode) || "hybrid".equals(mode);
    }

    public static boolean usePaletteEditor() {
        return !"old".equals(TROWEL_MODE.get());
    }

    private ModFeatureConfig() {
    }
}
