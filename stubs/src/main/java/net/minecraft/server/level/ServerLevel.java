// Stand-in of the game for running the mod here.
package net.minecraft.server.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private int particlesSent;

    public ServerLevel(Map<BlockPos, BlockState> blocks, RandomSource random) {
        super(false, blocks, random);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        // Only tallies; the game sends to players and returns how many received it.
        this.particlesSent += count;
        return count;
    }

    public int getParticlesSent() {
        return this.particlesSent;
    }
}
