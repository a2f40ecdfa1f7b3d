// Stand-in of the game for running the mod here.
package net.minecraft.core.component;

public interface DataComponentType<T> {
    static <T> DataComponentType<T> named(String name) {
        return new DataComponentType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
