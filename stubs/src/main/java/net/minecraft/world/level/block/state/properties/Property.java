// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> possibleValues;

    protected Property(String name, List<T> possibleValues) {
        this.name = name;
        this.possibleValues = possibleValues;
    }

    public String getName() {
        return this.name;
    }

    public List<T> getPossibleValues() {
        return this.possibleValues;
    }

    /**
     * Gives only the name, unlike the game's fuller string.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
