// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    public DirectionProperty(String name, List<Direction> possibleValues) {
        super(name, possibleValues);
    }
}
