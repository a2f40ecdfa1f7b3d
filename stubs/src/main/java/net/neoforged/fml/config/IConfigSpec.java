// Stand-in of the game for running the mod here.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec {
    /** Takes the values of a read config file; a missing or invalid value keeps its default. */
    void acceptConfig(UnmodifiableConfig config);
}
