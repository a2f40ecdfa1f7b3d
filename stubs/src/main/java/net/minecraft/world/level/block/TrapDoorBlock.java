// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(SoundType soundType, Property<?>... properties) {
        super(soundType, properties);
    }
}
