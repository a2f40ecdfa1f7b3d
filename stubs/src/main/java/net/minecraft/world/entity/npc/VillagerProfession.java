// Stand-in of the game for running the mod here.
package net.minecraft.world.entity.npc;

public final class VillagerProfession {
    public static final VillagerProfession FARMER = new VillagerProfession("farmer");
    public static final VillagerProfession LIBRARIAN = new VillagerProfession("librarian");
    private final String name;

    private VillagerProfession(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
