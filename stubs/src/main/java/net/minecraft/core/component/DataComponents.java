// Stand-in of the game for running the mod here.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = DataComponentType.named("custom_data");

    private DataComponents() {
    }
}
