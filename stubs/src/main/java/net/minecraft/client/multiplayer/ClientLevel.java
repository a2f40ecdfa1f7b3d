// Stand-in of the game for running the mod here.
package net.minecraft.client.multiplayer;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    public ClientLevel(Map<BlockPos, BlockState> blocks, RandomSource random) {
        super(true, blocks, random);
    }
}
