// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class WallBlock extends Block {
    public WallBlock(SoundType soundType, Property<?>... properties) {
        super(soundType, properties);
    }
}
