// Stand-in of the game for running the mod here.
package net.minecraft.core.component;

public interface DataComponentHolder {
    <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue);
}
