// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    public EnumProperty(String name, List<T> possibleValues) {
        super(name, possibleValues);
    }
}
