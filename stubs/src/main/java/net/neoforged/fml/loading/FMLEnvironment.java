// Stand-in of the game for running the mod here.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Always CLIENT in this stub; in the game the loader sets it to the side that is running.
     */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
